/*
 * Flattens the two shared lists into one ListView sequence with section title rows. When bonuses
 * exist, row 0 is the "Eligible Bonuses" title, rows 1 to B are bonuses, row B+1 is the "Card
 * Activity History" title, and history rows follow. With no bonuses, that section and its title
 * are dropped. getCount, getItem and getView each recompute this layout from the current list
 * sizes, so they must stay consistent. Each row is inflated fresh, and the last row of each
 * section hides its divider.
 */
package com.ralneza.carwashconnector.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralneza.carwashconnector.R;
import com.ralneza.carwashconnector.database.ActiveBonus;
import com.ralneza.carwashconnector.database.HistoryItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CardHistoryAdaptor extends BaseAdapter implements ListAdapter {
    private static final String TAG = "_CardHistory_";

    /**
     * The constructor replaces these with the activity's own lists, so the adapter reads them live
     * instead of holding copies.
     */
    private ArrayList<HistoryItem> historyItems = new ArrayList<>();
    private ArrayList<ActiveBonus> activeBonuses = new ArrayList<>();
    private Context context;

    public CardHistoryAdaptor(ArrayList<HistoryItem> historyItems, ArrayList<ActiveBonus> activeBonuses, Context context) {
        this.historyItems = historyItems;
        this.activeBonuses = activeBonuses;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Example: 2 bonuses and 3 history items give 3 + 2 + 2 = 7 rows, counting both titles.
        // With no bonuses, 3 items give 4 rows.
        if( activeBonuses.size() > 0)
            return historyItems.size() + activeBonuses.size() + 2;
        else
            return historyItems.size() + 1;
    }

    @Override
    public Object getItem(int pos) {
        // Title rows map to null. With 2 bonuses: position 0 is null, 1 and 2 are bonuses 0 and 1,
        // 3 is null, and 4 is history item 0.
        Object object;
        if( activeBonuses.size() > 0) {
            if(pos < 1)
                object = null;
            else if(pos < activeBonuses.size() + 1 )
                object = activeBonuses.get(pos - 1);
            else if( pos == activeBonuses.size() + 1)
                object = null;
            else
                object = historyItems.get(pos - activeBonuses.size() - 2);
        } else {
            if (pos < 1)
                object =  null;
            else
                object = historyItems.get(pos - 1);
        }
        return object;
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate the layout for this row
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The branch must match getCount: the bonus section and its title appear only when at
        // least one bonus exists.
        if( activeBonuses.size() > 0) {
            if (position == 0) { // Eligible bonuses title
                convertView = inflater.inflate(R.layout.list_view_card_history_title, null);
                TextView tv = (TextView) convertView.findViewById(R.id.card_activity_title);
                tv.setText("Eligible Bonuses");
            } else if (position < activeBonuses.size() + 1) {
                convertView = inflater.inflate(R.layout.list_view_card_history_bonus, null);

                ActiveBonus bonus = activeBonuses.get(position - 1);

                TextView tv = (TextView) convertView.findViewById(R.id.bonus_description);
                tv.setText(bonus.getDescription());

                // Position B is the last bonus row; with 2 bonuses that is position 2, just before
                // the activity title.
                if (position == activeBonuses.size()) {
                    View div = convertView.findViewById(R.id.divider);
                    div.setVisibility(View.INVISIBLE);
                }
            } else if (position == activeBonuses.size() + 1) { // Card Activity Title
                convertView = inflater.inflate(R.layout.list_view_card_history_title, null);
                TextView tv = (TextView) convertView.findViewById(R.id.card_activity_title);
                tv.setText("Card Activity History");
            } else if (position < historyItems.size() + activeBonuses.size() + 2) {
                convertView = inflater.inflate(R.layout.list_view_card_history_item, null);

                // Subtracting B + 2 skips both titles and the bonus rows: with 2 bonuses, position
                // 4 maps to history index 0.
                HistoryItem item = historyItems.get(position - activeBonuses.size() - 2);

                TextView tv = (TextView) convertView.findViewById(R.id.card_history_description);
                tv.setText(item.getActionDescription());
                // This expects a non-null description, since isEmpty is called on it directly; an
                // empty one removes the line from the layout.
                if (item.getActionDescription().isEmpty()) tv.setVisibility(View.GONE);

                tv = (TextView) convertView.findViewById(R.id.card_history_location);
                // The site is optional; the location line is hidden when it is absent or its
                // description is empty.
                if (item.getSite() != null) {
                    tv.setText(item.getSite().getDescription());
                    if (item.getSite().getDescription().isEmpty()) tv.setVisibility(View.GONE);
                } else
                    tv.setVisibility(View.GONE);

                tv = (TextView) convertView.findViewById(R.id.card_history_date);
                // Without a timestamp the date view keeps whatever text the layout defines.
                if (item.getTimestampAsDate() != null) {
                    // The pattern gives year-month-day with 24-hour hours and minutes, in the
                    // device's default time zone.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    tv.setText(df.format(item.getTimestampAsDate()));
                }

                // The final row index is H + B + 1; with 2 bonuses and 3 items that is row 6.
                if (position == historyItems.size() + activeBonuses.size() + 1) {
                    View div = convertView.findViewById(R.id.divider);
                    div.setVisibility(View.INVISIBLE);
                }
            }
        }
        else {
            // Without bonuses only one title exists, so history item i sits at position i + 1.
            if( position == 0 ) { // Card Activity Title
                convertView = inflater.inflate(R.layout.list_view_card_history_title, null);
                TextView tv = (TextView)convertView.findViewById(R.id.card_activity_title);
                tv.setText("Card Activity History");
            } else {
                convertView = inflater.inflate(R.layout.list_view_card_history_item, null);

                HistoryItem item = historyItems.get(position - 1);

                TextView tv = (TextView)convertView.findViewById(R.id.card_history_description);
                tv.setText(item.getActionDescription());
                if( item.getActionDescription().isEmpty() ) tv.setVisibility(View.GONE);

                tv = (TextView)convertView.findViewById(R.id.card_history_location);
                if( item.getSite() != null ) {
                    tv.setText(item.getSite().getDescription());
                    if( item.getSite().getDescription().isEmpty() ) tv.setVisibility(View.GONE);
                } else
                    tv.setVisibility(View.GONE);

                tv = (TextView)convertView.findViewById(R.id.card_history_date);
                if( item.getTimestampAsDate() != null ) {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    tv.setText(df.format(item.getTimestampAsDate()));
                }

                // The last history row sits at position H; with 3 items, row 3 shows index 2 and
                // hides its divider.
                if (position == historyItems.size()) {
                    View div = convertView.findViewById(R.id.divider);
                    div.setVisibility(View.INVISIBLE);
                }
            }
        }

        // The returned view is always newly inflated; the convertView passed in is never reused.
        return convertView;
    }
}
