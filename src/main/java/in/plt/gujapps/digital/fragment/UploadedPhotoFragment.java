/*
 * Shows the current user's uploaded images in a grid and lets the user add one through the system
 * image picker. On view creation, if the network is available, UploadedPhotoOperation posts the
 * user id and fills imagesJObjList and the grid from the data array in the reply. Tapping the
 * choose-file layout opens a chooser. onActivityResult decodes the picked image, stores it as
 * Base64 JPEG in imageData and starts UploadPhotoTask, which posts the image and rebuilds the grid
 * from the list in the reply. imagesJObjList is shared by both tasks and by the grid's click
 * listener, which opens the tapped image's URL full screen.
 */
package in.plt.gujapps.digital.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.activity.UploadedFullScreenActivity;
import in.plt.gujapps.digital.adapter.ImagesAdapter;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Preferences;
import in.plt.gujapps.digital.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadedPhotoFragment extends Fragment implements View.OnClickListener {
    /**
     * Each successful reply replaces this list rather than appending to it. Grid positions index
     * into it, so it must be the same list the adapter was built from.
     */
    private ArrayList<JSONObject> imagesJObjList;
    private GridView gridPhotos;
    private TextView tvNodataFound;
    private LinearLayout llChooseFile;
    /**
     * Request code that onActivityResult matches to pick out the chooser's result.
     */
    private int PICK_IMAGE_REQUEST = 1;
    private Bitmap bitmap;
    /**
     * Base64 image text handed from onActivityResult to UploadPhotoTask through this field, so it
     * must be set before the task executes.
     */
    String imageData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_uploaded_photo, container, false);
        findViews(view);

        if (Utils.isNetworkAvailable(getActivity(), true)) {
            new UploadedPhotoOperation().execute();
        }

        return view;
    }


    private void findViews(View rootView) {
        imagesJObjList = new ArrayList<>();
        gridPhotos = (GridView) rootView.findViewById(R.id.gridPhotos);
        tvNodataFound = (TextView) rootView.findViewById(R.id.tvNodataFound);
        llChooseFile = (LinearLayout) rootView.findViewById(R.id.llChooseFile);
        llChooseFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChoosePhotoThenUpload();
            }
        });

        gridPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    // Positions match the list because the adapter is built from imagesJObjList
                    // itself. An item without the image_url key throws JSONException, and nothing
                    // opens.
                    Intent i = new Intent(getActivity(), UploadedFullScreenActivity.class);
                    // If UploadedFullScreenActivity is already in the task, the activities above
                    // it are closed instead of stacking a second copy.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("image_url", imagesJObjList.get(position).getString(Constants.image_url));
                    startActivity(i);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    @Override
    public void onClick(View v) {

    }

    private void ChoosePhotoThenUpload() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gallery request started by ChoosePhotoThenUpload is handled. A cancelled pick
        // or a missing Uri is ignored.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null && data != null) {
            Uri filePath;
            try {
                filePath = data.getData();
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), filePath);
                // The image is decoded from the content stream. If decoding returns null,
                // getStringImage throws on it, the catch below logs the error, and no upload
                // starts.
                InputStream in = getActivity().getContentResolver().openInputStream(filePath);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
                // Set before execute because doInBackground reads imageData from the field.
                imageData = getStringImage(bitmap);
                new UploadPhotoTask().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 gives the least JPEG loss and the largest output. Base64.DEFAULT wraps the
        // text with a line break every 76 characters.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        return encodedImage;
    }

    private class UploadedPhotoOperation extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());

        }

        @Override
        protected String doInBackground(Void... strings) {
            String result;
            HashMap<String, String> KeyParams = new HashMap<>();
            // The server uses the stored user id to choose whose images to list.
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            result = Utils.ResponsePostMethod(Constants.UploadedImageList, KeyParams);
            return result;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Closed before parsing so it goes away even when the reply is not valid JSON.
                Utils.pdialog_dismiss();
                try {
                    JSONObject Response = new JSONObject(s);
                    // flag is compared as the text true. Any other value shows the server's
                    // message instead.
                    if (Response.getString(Constants.flag).equals("true")) {
                        imagesJObjList = new ArrayList<>();
                        JSONArray jImagesArr = Response.getJSONArray(Constants.data);
                        for (int i = 0; i < jImagesArr.length(); i++) {
                            imagesJObjList.add(jImagesArr.getJSONObject(i));
                        }
                        // An empty data array leaves the adapter unset, and the visibility check
                        // below then shows the no-data text.
                        if (imagesJObjList.size() != 0) {
                            ImagesAdapter adapter = new ImagesAdapter(getActivity(), imagesJObjList);
                            gridPhotos.setAdapter(adapter);
                        }
                    } else {
                        Toast.makeText(getActivity(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This also runs after a parse error. A failed reply keeps the empty list from
                // findViews, so, for example, flag false gives the toast plus the no-data text.
                if (imagesJObjList.size() == 0) {
                    tvNodataFound.setVisibility(View.VISIBLE);
                    gridPhotos.setVisibility(View.GONE);
                } else {
                    tvNodataFound.setVisibility(View.GONE);
                    gridPhotos.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private class UploadPhotoTask extends AsyncTask<Void, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());
        }

        @Override
        protected String doInBackground(Void... params) {

            // Stays empty when the request throws. new JSONObject("") then throws in
            // onPostExecute, and the catch there leaves the grid as it was.
            String result = "";
            try {
                HashMap<String, String> KeyParams = new HashMap<>();
                KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
                // Sent as a data URI so the server receives the JPEG type together with the Base64
                // text.
                KeyParams.put(Constants.imagedata, "data:image/jpeg;base64," + imageData);
                result = Utils.ResponsePostMethod(Constants.Upload_Application_Image, KeyParams);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                Utils.pdialog_dismiss();
                JSONObject Response = new JSONObject(result);
                // The upload reply carries the whole image list, so the grid is rebuilt from it
                // rather than gaining one item. A reply whose flag is not true changes nothing and
                // shows no message.
                if (Response.getString(Constants.flag).equals("true")) {
                    if (Response.has(Constants.message)) {
                        Toast.makeText(getActivity(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                    imagesJObjList = new ArrayList<>();
                    JSONArray jImagesArr = Response.getJSONArray(Constants.data);
                    for (int i = 0; i < jImagesArr.length(); i++) {
                        imagesJObjList.add(jImagesArr.getJSONObject(i));
                    }
                    ImagesAdapter adapter = new ImagesAdapter(getActivity(), imagesJObjList);
                    gridPhotos.setAdapter(adapter);
                    tvNodataFound.setVisibility(View.GONE);
                    gridPhotos.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
