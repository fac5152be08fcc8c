/*
 * Binds charities from a CharityProvider to list rows and supplies the undo views that the
 * swipe-to-dismiss library asks for. The adapter keeps no list of its own. Counts, items and the
 * inflater are read from the provider on every call, so what the provider holds must match what it
 * held when notifyDataSetChanged last ran. Each row stores a holder in its tag, so a reused row
 * skips the view lookups.
 */
package com.lanriria.charitynavigator.dashboard;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.charitynavigator.mobile.R;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;
import com.lanriria.charitynavigator.api.Charity;
import com.lanriria.charitynavigator.api.interfaces.CharityProvider;
import com.lanriria.charitynavigator.api.interfaces.ICharity;

public class CharityAdapter extends BaseAdapter implements UndoAdapter {
    /**
     * Source of every count, item and inflater this adapter uses; it is set once in the
     * constructor.
     */
    private CharityProvider mProvider;

    public CharityAdapter(CharityProvider provider){
        mProvider = provider;
    }

    @Override
    public int getCount() {
        return mProvider.getCount();
    }

    @Override
    public Charity getItem(int position) {
        return mProvider.getCharity(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are organization ids, so two charities that share an organization id also share
        // a row id.
        return mProvider.getCharity(position).getOrganizationId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CharityViewHolder holder;
        if(convertView == null){
            holder = new CharityViewHolder();
            // Passing the parent with false gives the row its layout params without attaching it;
            // the list attaches it.
            convertView = mProvider.getInflater().inflate(R.layout.list_item_charity, parent, false);

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.logo = (ImageView) convertView.findViewById(R.id.logo);
            holder.rating = (RatingBar) convertView.findViewById(R.id.rating);
            // Max and star count are both MAX_RATING, so one star stands for one unit of the
            // overall rating.
            holder.rating.setMax(Charity.MAX_RATING);
            holder.rating.setNumStars(Charity.MAX_RATING);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            holder.category = (TextView) convertView.findViewById(R.id.category);

            convertView.setTag(holder);
        }else{
            holder = (CharityViewHolder) convertView.getTag();
        }

        Charity item = getItem(position);
        holder.title.setText(item.getName());
        // The logo is hidden for charities whose category is NOT_AVAILABLE and shown again when a
        // reused row gets a categorised charity.
        if(item.getCategory() == ICharity.Category.NOT_AVAILABLE){
            holder.logo.setVisibility(View.GONE);
        }else{
            holder.logo.setVisibility(View.VISIBLE);
            holder.logo.setImageResource(item.getLogoResourceId());
        }
        holder.logo.setImageResource(item.getLogoResourceId());
        
        // Order matters: the advisory check comes first, so an advisory charity shows the advisory
        // label even if it also has a rating.
        if (item.isDonorAdvisory()) {
			holder.rating.setVisibility(View.GONE);
			holder.category.setVisibility(View.VISIBLE);
			holder.category.setText(R.string.advisory);
			holder.category.setBackgroundResource(R.color.background_advisory);
		} else if (item.getOverallRating() > -1) {
			holder.rating.setVisibility(View.VISIBLE);
			holder.rating.setRating(item.getOverallRating());
			holder.category.setVisibility(View.GONE);
		} else {
			holder.rating.setVisibility(View.GONE);
			holder.category.setVisibility(View.VISIBLE);
			holder.category.setText(R.string.unrated);
			holder.category.setBackgroundResource(R.color.background_unrated);
		}

        holder.rating.setProgress(item.getOverallRating());

        // The subtitle needs both parts; a charity with a city but an empty state shows no
        // subtitle at all.
        if(TextUtils.isEmpty(item.getCity()) || TextUtils.isEmpty(item.getState())){
            holder.subtitle.setVisibility(View.GONE);
        }else{
            holder.subtitle.setText(item.getCity() + ", " + item.getState());
            holder.subtitle.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @NonNull
    @Override
    public View getUndoView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        // A blank View stands in when there is no view to reuse, so the non-null contract holds.
        if (view == null) {
            view = new View(mProvider.getInflater().getContext());
        }
        return view;
    }

    @NonNull
    @Override
    public View getUndoClickView(@NonNull View view) {
        // The whole undo view serves as the click target for undoing a dismissal.
        return view;
    }

    private class CharityViewHolder{
        public TextView title;
        public TextView subtitle;
        public TextView category;
        public ImageView logo;
        public RatingBar rating;
    }
}
