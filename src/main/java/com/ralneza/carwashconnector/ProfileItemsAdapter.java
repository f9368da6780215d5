/*
 * Supplies one row per ButtonItem to an adapter-backed list, each row showing a name, an optional
 * description and an optional icon. The list view asks getCount, getItem and getItemId for data
 * and calls getView for each visible position, which fills either a recycled row or a freshly
 * inflated profile_item layout. getItemId reports the item's own id rather than its position, and
 * getItemById turns such an id back into its item.
 */
package com.ralneza.carwashconnector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ProfileItemsAdapter extends BaseAdapter implements ListAdapter {

    /**
     * Holds the caller's list by reference, so items the owner adds or removes show up on the next
     * getCount or getView call.
     */
    private ArrayList<ButtonItem> buttonItems = null;
    private Context context;

    public ProfileItemsAdapter(ArrayList<ButtonItem> buttonItems, Context context) {
        this.buttonItems = buttonItems;
        this.context = context;
    }

    @Override
    public int getCount() {
        return buttonItems.size();
    }

    @Override
    public Object getItem(int pos) {
        return buttonItems.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The id comes from the item, not from the position, so ids stay with their items when the
        // list order changes.
        return buttonItems.get(pos).getId();
    }

    /**
     * Linear scan that returns the first item with a matching id; with duplicate ids the later
     * ones are never reached, and an unknown id gives null.
     */
    public ButtonItem getItemById(int id) {
        for(ButtonItem bi : buttonItems) {
            if(bi.getId() == id) {
                return bi;
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A recycled row keeps whatever text and visibility it last had, which is why every branch
        // below sets visibility explicitly in both directions.
        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.profile_item, null);
        }
        //Handle textview and display string from your list
        TextView textView = (TextView) view.findViewById(R.id.name);
        textView.setText(buttonItems.get(position).getName());

        TextView descriptionView = (TextView) view.findViewById(R.id.description);
        descriptionView.setText(buttonItems.get(position).getDescription());
        // GONE rather than INVISIBLE, so an empty description takes no space and the name sits
        // alone in the row.
        if(buttonItems.get(position).getDescription().isEmpty()) {
            descriptionView.setVisibility(View.GONE);
        }
        else {
            descriptionView.setVisibility(View.VISIBLE);
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        // A negative image value means the row has no icon.
        if(buttonItems.get(position).getImage() >= 0) {

            String imageName = "";
            // Values 0 through 8 each choose a drawable name; any other non-negative value leaves
            // imageName unset by the switch.
            switch (buttonItems.get(position).getImage()) {
                case 0:
                    imageName = "ic_person_outline_black_30dp";
                    break;
                case 1:
                    imageName = "ic_delete_black_30dp";
                    break;
                case 2:
                    imageName = "ic_remove_circle_outline_black_30dp";
                    break;
                case 3:
                    imageName = "ic_info_outline_black_30dp";
                    break;
                case 4:
                    imageName = "ic_history_black_30dp";
                    break;
                case 5:
                    imageName = "ic_credit_card_black_30dp";
                    break;
                case 6:
                    imageName = "ic_email_black_30dp";
                    break;
                case 7:
                    imageName = "ic_add_box_black_30dp";
                    break;
                case 8:
                    imageName = "ic_dialpad_black_30dp";
                    break;
            }

            // Resolves the drawable by name at runtime in this app's package instead of through a
            // compiled R.drawable constant.
            imageView.setImageResource(context.getResources().getIdentifier(imageName,"drawable", context.getPackageName()));
            imageView.setVisibility(View.VISIBLE);
        }
        else {
            imageView.setVisibility(View.GONE);
        }

        return view;
    }

}
