/*
 * Fills list rows from JSON records in one of two layouts chosen by the static Utils.query flag: a
 * question-and-answer layout, or a news layout that shows text, an image or a video thumbnail
 * according to the record's type value. getView inflates a row once, keeps its child views in a
 * Myholder stored as the view's tag, and rebinds data on each later call. Image and thumbnail
 * loads go through Picasso, whose callbacks hide the row's progress bar. Tapping a loaded image
 * opens FullViewIMage with its address, and tapping a thumbnail opens the record's url with a view
 * intent. The file name given to the constructor only decides which key supplies a text row's
 * body.
 */
package in.plt.gujapps.digital.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.activity.FullViewIMage;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryHistoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this with the caller's own list object, so records the caller
     * changes show up after notifyDataSetChanged.
     */
    private ArrayList<JSONObject> JsonObjList = new ArrayList<>();
    /**
     * Checked in text rows only: when it equals Constants.select the body comes from the
     * description key, otherwise from the help key.
     */
    private String FileName = "";

    public QueryHistoryAdapter(Context context, String FileName, ArrayList<JSONObject> myList) {
        JsonObjList = myList;
        this.context = context;
        this.FileName = FileName;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return JsonObjList.size();
    }

    @Override
    public Object getItem(int position) {
        return JsonObjList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //we check if the row is null; if it is, we have to inflate it from the XML layout
        Myholder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_query_history, parent, false);
            //if it was null, we create a ViewHolder for it & assign it to the row view (rowView)
            holder = new Myholder(convertView);
            convertView.setTag(holder);
        } else {
            //if the row is not null, then we simply reuse that View & Object !
            holder = (Myholder) convertView.getTag();
        }

        //& the ViewHolder gives us access to the object's fields, so we can populate them !
        final JSONObject jRowData = JsonObjList.get(position);

        // The static flag is read on every bind, so changing it affects rows bound afterwards, not
        // rows already drawn.
        if (Utils.query) {
            // Question mode hides the news block and shows the question row. A JSONException at
            // any of the three keys stops there and leaves the later text views unset.
            holder.divNews.setVisibility(View.GONE);
            holder.rowNetworkList.setVisibility(View.VISIBLE);
            try {
                holder.tvTitle.setText(jRowData.getString(Constants.help));
                holder.tvQuestion.setText(jRowData.getString(Constants.question));
                holder.tvAnswer.setText(jRowData.getString(Constants.answer));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            holder.divNews.setVisibility(View.VISIBLE);
            holder.rowNetworkList.setVisibility(View.GONE);
            // All three media blocks start hidden so a reused row drops the block of its previous
            // record. The type branch below shows one of them, or none.
            holder.LLTextView.setVisibility(View.GONE);
            holder.LLimageView.setVisibility(View.GONE);
            holder.LLVideoView.setVisibility(View.GONE);
            try {
                String type = jRowData.getString(Constants.type);
                // The title key is a literal rather than a Constants key. A JSON null arrives here
                // as the text "null", which hides the title view.
                String title = jRowData.getString("Title");

                if (!title.equals("null")) {
                    holder.tvNewsTitle.setVisibility(View.VISIBLE);
                    holder.tvNewsTitle.setText(title);
                } else {
                    holder.tvNewsTitle.setVisibility(View.GONE);
                }

                // Type "1" is text, "2" is image and "3" is video. Any other value, including
                // "null", leaves all three media blocks hidden.
                if (!type.equals("null") && type.equalsIgnoreCase("1")) {//Text
                    holder.LLTextView.setVisibility(View.VISIBLE);
                    holder.LLimageView.setVisibility(View.GONE);
                    holder.LLVideoView.setVisibility(View.GONE);
                    if (FileName.equals(Constants.select)) {
                        holder.tvHelp.setText(jRowData.getString(Constants.description));
                    } else {
                        holder.tvHelp.setText(jRowData.getString(Constants.help));
                    }
                } else if (!type.equals("null") && type.equalsIgnoreCase("2")) {    //Image
                    holder.LLTextView.setVisibility(View.GONE);
                    holder.LLimageView.setVisibility(View.VISIBLE);
                    holder.LLVideoView.setVisibility(View.GONE);
                    // Writes the shared url field, which each image or video bind overwrites. The
                    // image address is the stored path appended to Constants.MainUrl.
                    url = Constants.MainUrl + jRowData.getString(Constants.url);

                    // error() puts the fallback drawable in place on a failed load, and onError
                    // sets it again. Both callbacks hide the progress bar and show the image view.
                    Picasso.with(context).load(url).error(R.drawable.niimagefound).into(holder.ivNoti, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.prg.setVisibility(View.GONE);
                            holder.ivNoti.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            holder.prg.setVisibility(View.GONE);
                            holder.ivNoti.setVisibility(View.VISIBLE);
                            holder.ivNoti.setImageDrawable(context.getResources().getDrawable(R.drawable.niimagefound));
                        }
                    });
                } else if (!type.equals("null") && type.equalsIgnoreCase("3")) {
                    try {
                        holder.LLTextView.setVisibility(View.GONE);
                        holder.LLimageView.setVisibility(View.GONE);
                        holder.LLVideoView.setVisibility(View.VISIBLE);
                        // Unlike image paths, the video url is used as stored, without
                        // Constants.MainUrl in front.
                        url = jRowData.getString(Constants.url);
                        String[] result = url.split("=");
                        String videoId = result[result.length - 1];
                        String youtubeImgUrl = "http://img.youtube.com/vi/" + videoId + "/mqdefault.jpg";

                        Picasso.with(context).load(youtubeImgUrl).error(R.drawable.niimagefound).into(holder.ivNotiVideo, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.prgVideo.setVisibility(View.GONE);
                                holder.ivNotiVideo.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                holder.prgVideo.setVisibility(View.GONE);
                                holder.ivNotiVideo.setVisibility(View.VISIBLE);
                                holder.ivNotiVideo.setImageDrawable(context.getResources().getDrawable(R.drawable.niimagefound));
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This listener is set on every news row whatever its type. It is rebound on each
            // getView, so it always reads the record of the row currently shown.
            holder.ivNoti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap before the image has loaded does nothing. FullViewIMage gets the
                    // image's address, not its bytes, which for a photo pass the binder's limit.
                    Bitmap bitmap = holder.ivNoti.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) holder.ivNoti.getDrawable()).getBitmap() : null;
                    if (bitmap != null) {
                        // Start a new activity with the image's address as an extra
                        Intent intent = new Intent(context, FullViewIMage.class);
                        // optString is used because onClick cannot throw JSONException. A missing
                        // url leaves Constants.MainUrl followed by an empty path.
                        intent.putExtra("image", Constants.MainUrl + jRowData.optString(Constants.url));
                        context.startActivity(intent);
                    }
                }
            });

            holder.ivNotiVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This local url shadows the shared field, so the intent always uses this
                    // row's own record.
                    String url = null;
                    try {
                        try {
                            url = jRowData.getString(Constants.url);
                            // A JSONException from the url key skips the launch. Otherwise the
                            // system picks an app that can view the parsed Uri.
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (ActivityNotFoundException anfe) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(i);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Shared by every bind. Each of the two binds that use it reads it right after setting it in
     * the same call.
     */
    String url = "";

    /**
     * Holds the row's child views, looked up once when the row is inflated and reused through the
     * view's tag.
     */
    private class Myholder {
        public LinearLayout rowNetworkList;
        public TextView tvTitle, tvQuestion, tvAnswer, tv_day_name, tv_description;

        public LinearLayout divNews, LLTextView, LLimageView, LLVideoView;
        TextView tvHelp;
        public TextView tvNewsTitle;
        ImageView ivNoti, ivNotiVideo;
        ProgressBar prg, prgVideo;

        public Myholder(View item) {
            rowNetworkList = (LinearLayout) item.findViewById(R.id.rowNetworkList);
            tvTitle = (TextView) item.findViewById(R.id.tvTitle);
            tvHelp = (TextView) item.findViewById(R.id.tvHelp);
            tvQuestion = (TextView) item.findViewById(R.id.tvQuestion);
            tvAnswer = (TextView) item.findViewById(R.id.tvAnswer);

            divNews = (LinearLayout) item.findViewById(R.id.divNews);
            LLTextView = (LinearLayout) item.findViewById(R.id.LLTextView);
            LLimageView = (LinearLayout) item.findViewById(R.id.LLimageView);
            LLVideoView = (LinearLayout) item.findViewById(R.id.LLVideoView);
            tvNewsTitle = (TextView) item.findViewById(R.id.tvNewsTitle);
            ivNoti = (ImageView) item.findViewById(R.id.ivNoti);
            prg = (ProgressBar) item.findViewById(R.id.prg);
            ivNotiVideo = (ImageView) item.findViewById(R.id.ivNotiVideo);
            prgVideo = (ProgressBar) item.findViewById(R.id.prgVideo);
        }
    }
}
