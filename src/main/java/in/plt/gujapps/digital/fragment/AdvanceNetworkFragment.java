package in.plt.gujapps.digital.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import in.plt.gujapps.digital.R;
import in.plt.gujapps.digital.activity.MainActivity;
import in.plt.gujapps.digital.adapter.AlphaInAnimationAdapter;
import in.plt.gujapps.digital.adapter.NetworkListAdapter;
import in.plt.gujapps.digital.adapter.SlideInRightAnimationAdapter;
import in.plt.gujapps.digital.utils.DividerItemRecyclerview;

import java.util.ArrayList;

/**
 * One level of a member's network below the user's own. NetworkListAdapter fetches the level,
 * hands it over with setNetworkList and adds this fragment over the previous level; a tap on a
 * row opens the next level the same way.
 */
public class AdvanceNetworkFragment extends Fragment {
    private MainActivity mainActivity;
    private ArrayList<String> networkList = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Like NetworkFragment, this attaches only to MainActivity.
        mainActivity = (MainActivity) activity;
    }

    /**
     * The rows as JSON strings, as NetworkFragment keeps them. Set before the fragment is added.
     */
    public void setNetworkList(ArrayList<String> networkList) {
        this.networkList = networkList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_network, container, false);
        RecyclerView networkListView = (RecyclerView) view.findViewById(R.id.networkListView);
        View layoutNoData = view.findViewById(R.id.layoutNoData);
        TextView txtSorry = (TextView) layoutNoData.findViewById(R.id.txtSorry);
        TextView txtMsg = (TextView) layoutNoData.findViewById(R.id.txtMsg);
        txtSorry.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/MYRIADHEBREW-BOLD.OTF"));
        txtMsg.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/MyriadPro-Cond.otf"));
        txtMsg.setText("No Team Found");

        networkListView.setHasFixedSize(true);
        networkListView.setLayoutManager(new LinearLayoutManager(mainActivity));
        networkListView.addItemDecoration(new DividerItemRecyclerview(getActivity()));
        // Shown as NetworkFragment shows its list, in advance mode (names only).
        NetworkListAdapter adapter = new NetworkListAdapter(mainActivity, networkList, true, this);
        SlideInRightAnimationAdapter scaleAdapter = new SlideInRightAnimationAdapter(new AlphaInAnimationAdapter(adapter));
        scaleAdapter.setFirstOnly(false);
        scaleAdapter.setInterpolator(new OvershootInterpolator());
        networkListView.setAdapter(scaleAdapter);

        if (networkList.size() == 0) {
            layoutNoData.setVisibility(View.VISIBLE);
            networkListView.setVisibility(View.GONE);
        } else {
            networkListView.setVisibility(View.VISIBLE);
            layoutNoData.setVisibility(View.GONE);
        }
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        return view;
    }
}
