/*
 * Binds wallet history records, held as JSON objects, to rows of row_pending_transfer_wallet. Each
 * labelled block is shown or hidden according to which keys a record has and whether their text is
 * empty. getView inflates a row once, keeps its views in a MyViewHolder stored as the tag, and
 * sets every block's visibility on each call, so a reused row follows its new record. The date is
 * reformatted into a day-and-month line and a separate year line. The static
 * WalletHistoryActivity.bitWallet value decides whether the transfer number's links are clickable.
 */
package in.plt.gujapps.digital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.activity.WalletHistoryActivity;
import in.plt.gujapps.digital.utils.Constants;
import in.plt.gujapps.digital.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletHistoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this with the caller's list object, and the adapter itself never
     * adds or removes records.
     */
    private ArrayList<JSONObject> JsonObjList = new ArrayList<>();

    public WalletHistoryAdapter(Context context, ArrayList<JSONObject> myList) {
        JsonObjList = myList;
        this.context = context;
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
        MyViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_pending_transfer_wallet, parent, false);
            //if it was null, we create a ViewHolder for it & assign it to the row view (rowView)
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            //if the row is not null, then we simply reuse that View & Object !
            holder = (MyViewHolder) convertView.getTag();
        }

        JSONObject jRowData = JsonObjList.get(position);

        // Fields are bound in order inside one try. A JSONException at any required key skips
        // every later field, so transaction_mobile, email, a date key and amount must exist in
        // each record for the row to bind fully.
        try {
            // Only the key's presence counts here: a wallet_name holding empty text still shows
            // both views.
            if (jRowData.has(Constants.wallet_name)) {
                holder.tvWalletName.setVisibility(View.VISIBLE);
                holder.tvWalletNameTitle.setVisibility(View.VISIBLE);
                holder.tvWalletName.setText(jRowData.getString(Constants.wallet_name));
            } else {
                holder.tvWalletName.setVisibility(View.GONE);
                holder.tvWalletNameTitle.setVisibility(View.GONE);
            }
            // transaction_mobile must be present. Empty text hides the whole mobile block instead
            // of showing a blank value.
            if (jRowData.getString(Constants.transaction_mobile).isEmpty()) {
                holder.llytMobile.setVisibility(View.GONE);
            } else {
                holder.llytMobile.setVisibility(View.VISIBLE);
                holder.tvMobile_no.setText(jRowData.getString(Constants.transaction_mobile));
            }
            if (jRowData.getString(Constants.email).isEmpty()) {
                holder.llytEmail.setVisibility(View.GONE);
            } else {
                holder.llytEmail.setVisibility(View.VISIBLE);
                holder.tvEmail.setText(jRowData.getString(Constants.email));
            }
            // Both remark and remarks feed tvremark, ignoring empty and "null" text. If both are
            // usable, remarks wins because it is set second. A row with neither hides llytRemark.
            holder.llytRemark.setVisibility(View.GONE);
            if (jRowData.has(Constants.remark)) {
                if (!jRowData.getString(Constants.remark).isEmpty() && !jRowData.getString(Constants.remark).equals("") && !jRowData.getString(Constants.remark).equalsIgnoreCase("null")) {
                    holder.llytRemark.setVisibility(View.VISIBLE);
                    holder.tvremark.setText(jRowData.getString(Constants.remark));
                }
            }
            if (jRowData.has(Constants.remarks)) {
                if (!jRowData.getString(Constants.remarks).isEmpty() && !jRowData.getString(Constants.remarks).equals("") && !jRowData.getString(Constants.remarks).equalsIgnoreCase("null")) {
                    holder.llytRemark.setVisibility(View.VISIBLE);
                    holder.tvremark.setText(jRowData.getString(Constants.remarks));
                }
            }

            String formattedDate;
            // The date key is tried first, with the literal "Date" key as a fallback. The wrapper
            // is stripped before formatting, so "/Date(1441000000000)/" is passed on as
            // "1441000000000" with the pattern "dd MMM yyyy".
            if (jRowData.has(Constants.date)) {
                formattedDate = Utils.getMilliSecondsToDate(jRowData.getString(Constants.date).replace("/Date(", "").
                        replace(")/", ""), "dd MMM yyyy");
            } else {
                formattedDate = Utils.getMilliSecondsToDate(jRowData.getString("Date").replace("/Date(", "").
                        replace(")/", ""), "dd MMM yyyy");
            }

            // Splitting the string based on space delimeter
            String[] splited = formattedDate.split("\\s+");
            // With the pattern "dd MMM yyyy" the text has three space-separated parts, so day,
            // month and year sit at indexes 0, 1 and 2.
            String date = splited[0];       // 31
            String month = splited[1];      // Aug
            String year = splited[2];       // 2015

            holder.tvYear.setText(year);
            holder.tvDate.setText(date + " " + month);
            // The R.string.rs text is placed directly before the amount, with no separator.
            holder.tvAmount.setText(context.getString(R.string.rs) + jRowData.getString(Constants.amount));

            // The link block shows only when the key is present and its text is non-empty. Every
            // other case hides it.
            if (jRowData.has(Constants.link)) {
                if (jRowData.getString(Constants.link).isEmpty()) {
                    holder.llytLink.setVisibility(View.GONE);
                } else {
                    holder.tvLink.setText(jRowData.getString(Constants.link));
                    holder.llytLink.setVisibility(View.VISIBLE);
                }
            } else {
                holder.llytLink.setVisibility(View.GONE);
            }


            // Each of the two blocks below has its own catch, so an error in the first still lets
            // the second bind. Presence of the key alone decides visibility; empty text is not
            // checked.
            try {
                if (jRowData.has(Constants.transaction_amount)) {
                    holder.tvTransferAmount.setText(jRowData.getString(Constants.transaction_amount));
                    holder.llytTransferAmount.setVisibility(View.VISIBLE);
                } else {
                    holder.llytTransferAmount.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (jRowData.has(Constants.transaction_no)) {
                    // Links in the transfer number are clickable only while the activity's static
                    // bitWallet text equals the R.string.Bitcoin string. Both branches set the
                    // flag, so a reused row never keeps the previous record's setting.
                    if (WalletHistoryActivity.bitWallet.equals(context.getResources().getString(R.string.Bitcoin))) {
                        holder.tvTransfeNumber.setLinksClickable(true);
                    } else {
                        holder.tvTransfeNumber.setLinksClickable(false);
                    }
                    holder.tvTransfeNumber.setText(jRowData.getString(Constants.transaction_no));
                    holder.llytTransferNumber.setVisibility(View.VISIBLE);
                } else {
                    holder.llytTransferNumber.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches the row's child views, found once when the row is inflated. The view's tag keeps this
     * holder with the row so it can be reused.
     */
    private class MyViewHolder {
        TextView tvWalletNameTitle, tvWalletName, tvMobileTitle, tvMobile_no, tvDate, tvAmount, tvEmailTitle, tvEmail, tvremark, tvLink, tvYear;
        TextView tvTransferAmount, tvTransfeNumber;
        LinearLayout llytMobile, llytEmail, llytTransferAmount, llytTransferNumber, llytLink, llytRemark, llytAmount;

        public MyViewHolder(View item) {
            tvWalletNameTitle = (TextView) item.findViewById(R.id.tvWalletNameTitle);
            tvWalletName = (TextView) item.findViewById(R.id.tvWalletName);
            tvMobileTitle = (TextView) item.findViewById(R.id.tvMobileTitle);
            tvMobile_no = (TextView) item.findViewById(R.id.tvMobile_no);
            tvDate = (TextView) item.findViewById(R.id.tvDate);
            tvAmount = (TextView) item.findViewById(R.id.tvAmount);
            tvEmailTitle = (TextView) item.findViewById(R.id.tvEmailTitle);
            tvEmail = (TextView) item.findViewById(R.id.tvEmail);
            tvremark = (TextView) item.findViewById(R.id.tvremark);
            tvLink = (TextView) item.findViewById(R.id.tvLink);
            tvYear = (TextView) item.findViewById(R.id.tvYear);
            tvTransferAmount = (TextView) item.findViewById(R.id.tvTransferAmount);
            tvTransfeNumber = (TextView) item.findViewById(R.id.tvTransfeNumber);

            llytMobile = (LinearLayout) item.findViewById(R.id.llytMobile);
            llytEmail = (LinearLayout) item.findViewById(R.id.llytEmail);
            llytTransferAmount = (LinearLayout) item.findViewById(R.id.llytTransferAmount);
            llytTransferNumber = (LinearLayout) item.findViewById(R.id.llytTransferNumber);
            llytLink = (LinearLayout) item.findViewById(R.id.llytLink);
            llytRemark = (LinearLayout) item.findViewById(R.id.llytRemark);
            llytAmount = (LinearLayout) item.findViewById(R.id.llytAmount);
        }
    }
}
