package in.cynezo.sharvani.Activities;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Adapter of the rewards top-five list: one row per "ID : points" string.
 */
public class AdapterRewardListView extends ArrayAdapter<String> {

    public AdapterRewardListView(Context context, ArrayList<String> rewardees) {
        super(context, android.R.layout.simple_list_item_1, rewardees);
    }
}
