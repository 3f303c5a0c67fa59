/*
 * Shows the current user's uploaded images in a grid and uploads new ones picked through the
 * ChoosePhoto activity. The choose-file layout starts ChoosePhoto. When this fragment resumes, it
 * reads the file path that ChoosePhoto left in its static imagePath field, decodes the file,
 * stores it as Base64 PNG in imageData and starts UploadPhotoTask, then clears the path.
 * UploadedPhotoOperation fills the grid on view creation. Both tasks replace imagesJObjList, which
 * the grid's click listener reads to open an image full screen.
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
import in.plt.gujapps.digital.activity.ChoosePhoto;
import in.plt.gujapps.digital.activity.UploadedFullScreenActivity;
import in.plt.gujapps.digital.adapter.ImagesAdapter;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Preferences;
import in.plt.gujapps.digital.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadedPhotoFragment1 extends Fragment implements View.OnClickListener {
    /**
     * Each successful reply replaces this list. The grid's adapter is built from it, so click
     * positions index into it.
     */
    private ArrayList<JSONObject> imagesJObjList;
    private GridView gridPhotos;
    private TextView tvNodataFound;
    LinearLayout llChooseFile;
    private int PICK_IMAGE_REQUEST = 1;
    private Bitmap bitmap;
    /**
     * imageData is the Base64 text that UploadPhotoTask reads from the field. imagePath is a copy
     * of ChoosePhoto.imagePath taken in onResume.
     */
    String imageData, imagePath;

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

                    Intent i = new Intent(getActivity(), UploadedFullScreenActivity.class);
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
        Intent intent = new Intent(getContext(),ChoosePhoto.class);
        // CLEAR_TOP closes the activities above an existing ChoosePhoto in the task instead of
        // stacking another one. The chosen path comes back through the static
        // ChoosePhoto.imagePath, which onResume reads.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), filePath);
                bitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(filePath));
                imageData = getStringImage(bitmap);
                new UploadPhotoTask().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    public String getStringImage(Bitmap bmp) {
        // Stays null when bmp is null or compress throws, because the exception is swallowed.
        // onResume checks for that null.
        String s = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 is ignored. The format matches the
            // image/png data URI sent by UploadPhotoTask.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            s = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
        }
        return s;
    }


    @Override
    public void onResume() {
        super.onResume();
        try {


            // an image picked in ChoosePhoto is uploaded once, then the path is reset
            imagePath = ChoosePhoto.imagePath;
            // onResume also runs when the fragment first appears. With no pick pending, the path
            // is null or empty and nothing is sent.
            if (imagePath != null && !imagePath.isEmpty()) {
                bitmap = getBitmap(imagePath);
                imageData = getStringImage(bitmap);
                // imageData is a field read by the background task, so it must be set before
                // execute; it is null when the file could not be read, and nothing is sent.
                if (imageData != null) {
                    new UploadPhotoTask().execute();
                }
                // Reset even when the file could not be read, so a bad path is not tried again on
                // the next resume.
                ChoosePhoto.imagePath= "";

            }
        } catch (Exception e) {

        }
    }

    public Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        try {
            File f = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // ARGB_8888 keeps full color at 4 bytes per pixel. For example, a 1000 by 1000 image
            // takes about 4 MB in memory.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream in = new FileInputStream(f);
            // decodeStream returns null for data it cannot decode. A missing or unreadable file
            // throws and is logged. In both cases null is returned.
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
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
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            // The same list request as on first display. The user id selects whose images come
            // back.
            result = Utils.ResponsePostMethod(Constants.UploadedImageList, KeyParams);
            return result;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Closed first so it goes away even if parsing throws.
                Utils.pdialog_dismiss();
                try {
                    JSONObject Response = new JSONObject(s);
                    if (Response.getString(Constants.flag).equals("true")) {
                        imagesJObjList = new ArrayList<>();
                        JSONArray jImagesArr = Response.getJSONArray(Constants.data);
                        for (int i = 0; i < jImagesArr.length(); i++) {
                            imagesJObjList.add(jImagesArr.getJSONObject(i));
                        }
                        // Set even for an empty array. The check below then hides the grid because
                        // the list size is 0.
                        ImagesAdapter adapter = new ImagesAdapter(getActivity(), imagesJObjList);
                        gridPhotos.setAdapter(adapter);

                    } else {
                        Toast.makeText(getActivity(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This is also reached after a JSON error, while the list is still the empty one
                // from findViews.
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

            // Left empty when the request throws, so the JSON parse in onPostExecute fails and its
            // catch leaves the grid unchanged.
            String result = "";
            try {
                HashMap<String, String> KeyParams = new HashMap<>();
                KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
                // The data URI names PNG to match the format getStringImage writes.
                KeyParams.put(Constants.imagedata, "data:image/png;base64," + imageData);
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
                // The upload reply carries the complete list, which replaces the grid's contents.
                // A reply whose flag is not true changes nothing on screen.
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
