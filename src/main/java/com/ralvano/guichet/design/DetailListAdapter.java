/*
 * Lists a body's contact details between a fixed header row and a fixed footer row. getCount
 * reports two more rows than there are details, and getView maps position 0 to the header, the
 * last position to the footer and any other position p to detail p - 1. A detail row shows a
 * localized label chosen by its key and the value rendered from HTML. Email values become links,
 * and address rows show a map icon.
 */
package com.ralvano.guichet.design;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvano.guichet.model.DetailsHolder;

import java.util.List;

import lu.syvatix.deguichet.R;

public class DetailListAdapter extends ArrayAdapter<DetailsHolder> {

    private Context context;
    private List<DetailsHolder> data = null;

    public DetailListAdapter(Context context, int layoutResourceId, List<DetailsHolder> list) {
        super(context, layoutResourceId, list);
        this.context = context;
        this.data = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row;
        TextView textView1;
        TextView textView2;
        
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        // With three details getCount is 5: position 0 is the header, 1 to 3 show details 0 to 2,
        // and 4 is the footer.
        if (position == 0) {
        	row = inflater.inflate(R.layout.list_detail_header, parent, false);
			row.setClickable(false);
        } else if (position == data.size()+1) {
        	row = inflater.inflate(R.layout.list_detail_bottom, parent, false);
			row.setClickable(false);
        } else {
        	row = inflater.inflate(R.layout.list_detail_item, parent, false);

        	DetailsHolder details = data.get(position-1);
        	
            textView1 = (TextView) row.findViewById(R.id.textView1);
            textView2 = (TextView) row.findViewById(R.id.textView2);
            // Values start blue. The address and fax branches below reset them to black. A key
            // matching no branch keeps whatever label the layout inflates.
            textView2.setTextColor(Color.BLUE);
            
            if (details.key.equals("tel")) {
                textView1.setText(context.getString(R.string.tel));
            } else if (details.key.equals("tel2")) {
                textView1.setText(context.getString(R.string.tel2));
            } else if (details.key.equals("tel3")) {
                textView1.setText(context.getString(R.string.tel3));
            } else if (details.key.equals("mobile")) {
            	textView1.setText(context.getString(R.string.mobile));
            } else if (details.key.equals("email")) {
                textView1.setText(context.getString(R.string.email));
            } else if (details.key.equals("url")) {
                textView1.setText(context.getString(R.string.web));
            } else if (details.key.equals("address")) {
                textView1.setText(context.getString(R.string.address));
                ImageView gmi = (ImageView) row.findViewById(R.id.googleMapIcon);
                gmi.setVisibility(View.VISIBLE);
                textView2.setTextColor(Color.BLACK);
            } else if (details.key.equals("fax")) {
                textView1.setText(context.getString(R.string.fax));
                textView2.setTextColor(Color.BLACK);
            }
            
            // After the HTML text is set for email values, link movement is enabled and Linkify
            // marks the addresses, so they can be tapped.
            if (details.key.equals("email")) {
    			textView2.setMovementMethod(LinkMovementMethod.getInstance());
            	textView2.setText(Html.fromHtml(details.value));
    			Linkify.addLinks(textView2, Linkify.EMAIL_ADDRESSES);
            } else {
            	textView2.setText(Html.fromHtml(details.value));
            }
            
    		// Relies on FontHelper.initFontHelper having loaded these typefaces before any row is
    		// drawn.
    		textView1.setTypeface(FontHelper.arialRoundedBoldFont);
    		textView2.setTypeface(FontHelper.arialRoundedMTStdFont);

            // remove the separator for last item
            if (position - 1 == data.size() - 1) {
            	ImageView separator = (ImageView) row.findViewById(R.id.separator);
            	separator.setVisibility(View.GONE);
            }
            
        }

        return row;
    }
    
    @Override
    public int getCount() {
        // The extra 2 counts the header and footer rows around the details.
        return data.size()+2;
    }

}
