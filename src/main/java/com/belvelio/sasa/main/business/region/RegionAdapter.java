/*
 * Backs the region ListView. Each row shows a country name, its country code in "(+code)" form
 * when present and a check mark. The first row of each run of names sharing a first character also
 * gets a letter header. Sections are a name's raw first character used as an int, which lets the
 * activity's side bar jump to a letter through getPositionForSection. Selection comes either from
 * a fixed country id in single-select types or from each Region's selected flag in type 5, which
 * toggleSelection flips and getSelectedRegions collects.
 */
package com.belvelio.sasa.main.business.region;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区列表
 */
public class RegionAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Holds the list passed in by reference, so the activity's sort and selected marks apply to
     * these same objects.
     */
    private List<Region> regions;
    private int selectType;// 为5时可多选

    protected Context context;
    /**
     * Compared with each row's countryId in single-select types; a null id matches no row.
     */
    private String selectedCountryId;

    public RegionAdapter(Context context, List<Region> lists, String selectedCountryId, int selectType) {
        this.context = context;
        this.regions = lists;
        this.selectedCountryId = selectedCountryId;
        this.selectType = selectType;
    }

    @Override
    public int getCount() {
        if (regions != null) {
            return regions.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (regions == null) return null;
        // A position past the end gives null instead of throwing.
        if (position >= regions.size()) return null;
        return regions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Region region = regions.get(position);
        ViewHolder2 holder;

        if (convertView == null) {
            holder = new ViewHolder2();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_me_region_item, parent, false);

            holder.catalogText = (TextView) convertView.findViewById(R.id.catalog);
            holder.nameText = (TextView) convertView.findViewById(R.id.nameTv);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.selectIv);
            holder.lineView = convertView.findViewById(R.id.lineView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        String countryName = region.getCountryName();
        int section = getSectionForPosition(position);
        // A row is a section start when it is the first row with its first character. For Albania
        // followed by Algeria, the header "A" shows above Albania only, and Algeria gets the
        // divider line instead.
        if (position == getPositionForSection(section)) {
            holder.lineView.setVisibility(View.GONE);
            holder.catalogText.setVisibility(View.VISIBLE);
            // The header text is upper-cased, while section matching uses the name's first
            // character as it is.
            holder.catalogText.setText(String.valueOf((countryName.toUpperCase()).charAt(0)));
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
            holder.catalogText.setVisibility(View.GONE);
        }

        if (StringUtils2.isNotEmpty(region.getCountryCode())) {
            // For example, Kenya with code 254 displays as "Kenya (+254)"; the section check above
            // used the bare name.
            countryName += " (+" + region.getCountryCode() + ")";
        }

        holder.nameText.setText(countryName);
        if (selectType == 5) {
            holder.selectIcon.setVisibility(region.isSelected() ? View.VISIBLE : View.GONE);
        } else {
            holder.selectIcon.setVisibility(region.getCountryId().equals(selectedCountryId) ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    public static final class ViewHolder2 {
        public TextView catalogText;
        public TextView nameText;
        public ImageView selectIcon;
        public View lineView;
    }

    @Override
    public Object[] getSections() {
        // Returns an empty array, so no section labels are supplied to the list.
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Linear scan that returns the first row whose name starts with the given character code,
        // or -1 when none does. It runs on every call, including once per getView.
        for (int i = 0; i < getCount(); i++) {
            char firstChar = regions.get(i).getCountryName().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return regions.get(position).getCountryName().charAt(0);
    }

    public void toggleSelection(int position) {
        Region item = (Region) getItem(position);
        item.setSelected(!item.isSelected());
        // The same object is written back; the change is only in its selected flag, and
        // notifyDataSetChanged redraws the check marks.
        regions.set(position, item);
        notifyDataSetChanged();
    }

    public List<Region> getSelectedRegions() {
        List<Region> selectedRegions = new ArrayList<>();
        // Walks the whole list in its current, sorted order, so the selected regions come back in
        // display order.
        for (Region region : regions) {
            if (region.isSelected()) {
                selectedRegions.add(region);
            }
        }
        return selectedRegions;
    }

}
