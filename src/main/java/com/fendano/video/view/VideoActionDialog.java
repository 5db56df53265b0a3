/*
 * A full-width dialog pinned to the bottom of the screen that lists actions with icon, text and
 * color. setItems copies CallActionItem values into the ActionItem list the adapter shows; tapping
 * a row reports the item and its index to the ActionListener and then dismisses, while the cancel
 * area dismisses first and then calls onCancelClick. The header is shown only while the title or
 * the message is visible.
 */
package com.fendano.video.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.util.StringUtils2;
import com.fendano.video.R;
import com.fendano.video.bean.CallActionItem;

import java.util.ArrayList;

public class VideoActionDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

   private TextView titleView = null;
   private TextView messageView = null;
   private TextView cancelView = null;

   private LinearLayout headerLayout = null;
   private RelativeLayout cancelLayout = null;
   private ListView listView = null;
   private ActionAdapter adapter = null;

   private ActionListener listener = null;

   /**
    * The adapter is built over this same list, so setItems refills it in place and a
    * notifyDataSetChanged is enough to refresh the rows.
    */
   private ArrayList<ActionItem> items = new ArrayList<ActionItem>();


   public VideoActionDialog(Context context) {
      super(context, R.style.SkyActionDialog);
      initViews();
      setupWindow();
   }

   @Override
   public void onClick(View view) {
      // Dismiss runs before the callback here, whereas row taps call the listener before
      // dismissing.
      if (view == cancelLayout) {
         dismiss();
         if (listener != null) {
            listener.onCancelClick(this);
         }
      }
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if (listener != null) {
         listener.onItemSelected(this, items.get(position), position);
      }
      dismiss();
   }

   @Override
   public void setTitle(CharSequence title) {
      super.setTitle(title);
      // title must be non-null because toString is called on it.
      setTitleText(title.toString());
   }

   @Override
   public void setTitle(int titleId) {
      super.setTitle(titleId);
      // The resource id is resolved to text through StringUtils2 so the custom title view gets the
      // same string.
      setTitleText(StringUtils2.getString(titleId));
   }

   public void setTitleText(String title) {
      if (!TextUtils.isEmpty(title)) {
         titleView.setText(title);
         titleView.setVisibility(View.VISIBLE);
      }
      else {
         titleView.setVisibility(View.GONE);
      }
      // Recomputed after every title or message change so the header follows the visibility of
      // both texts.
      updateHeaderVisibility();
   }

   public void setMessageText(String message) {
      if (!TextUtils.isEmpty(message)) {
         messageView.setText(message);
         messageView.setVisibility(View.VISIBLE);
      }
      else {
         messageView.setVisibility(View.GONE);
      }
      updateHeaderVisibility();
   }

   public void setCancelText(String text) {
      cancelView.setText(text);
   }

   public void setActionListener(ActionListener listener) {
      this.listener = listener;
   }

   public void setItems(ArrayList<CallActionItem> items1) {
      items.clear();
      for (CallActionItem group : items1) {
         ActionItem item = new ActionItem();
         item.text = group.getText();
         // Only text, color and icon are copied; selected and tag keep their defaults.
         item.textColor = group.getTextColor();
         item.iconRes = group.getIconRes();

         items.add(item);
      }
      adapter.notifyDataSetChanged();
   }

   private void initViews() {
      // Inflated without a parent because setContentView supplies the container.
      View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.ty_video_sky_dialog_action, null);
      setContentView(dialogView);

      headerLayout = (LinearLayout) dialogView.findViewById(R.id.sky_action_dialog_layout_header);
      headerLayout.setVisibility(View.GONE);

      titleView = (TextView) dialogView.findViewById(R.id.sky_action_dialog_text_title);
      titleView.setVisibility(View.GONE);

      messageView = (TextView) dialogView.findViewById(R.id.sky_action_dialog_text_message);
      messageView.setVisibility(View.GONE);


      adapter = new ActionAdapter(getContext(), items);
      listView = (ListView) dialogView.findViewById(R.id.sky_action_dialog_list_content);
      listView.setAdapter(adapter);
      listView.setOnItemClickListener(this);

      cancelLayout = (RelativeLayout) dialogView.findViewById(R.id.sky_action_dialog_layout_cancel);
      cancelLayout.setOnClickListener(this);
      cancelView = (TextView) dialogView.findViewById(R.id.sky_action_dialog_text_cancel);
   }

   private void updateHeaderVisibility() {
      if (titleView.getVisibility()  == View.VISIBLE || messageView.getVisibility() == View.VISIBLE) {
         headerLayout.setVisibility(View.VISIBLE);
      }
      else {
         headerLayout.setVisibility(View.GONE);
      }
   }

   private void setupWindow() {
      Window window = getWindow();
      WindowManager.LayoutParams layoutParams = window.getAttributes();
      // Width is the display's full pixel width and gravity is bottom, giving a sheet across the
      // foot of the screen.
      layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels;
      window.setAttributes(layoutParams);
      window.setGravity(Gravity.BOTTOM);
   }

   public static interface ActionListener {
      public void onItemSelected(VideoActionDialog dialog, ActionItem item, int index);
      public void onCancelClick(VideoActionDialog dialog);
   }


   private class ActionAdapter extends ArrayAdapter<ActionItem> {
      private LayoutInflater inflater = null;

      public ActionAdapter(Context context, ArrayList<ActionItem> items) {
         super(context, 0, items);
         inflater = LayoutInflater.from(getContext());
      }

      @Override
      public View getView(int position, View view, ViewGroup parent) {
         // Rows are recycled: a non-null view is rebound rather than inflated again.
         if (view == null) {
            view = inflater.inflate(R.layout.video_sky_list_item_action, parent, false);
         }
         ActionItem item = getItem(position);
         TextView textView = (TextView) view.findViewById(R.id.sky_action_item_text_title);
         textView.setText(item.text);
         textView.setTextColor(item.textColor);
         ImageView iv = view.findViewById(R.id.ty_item_img);
         // iconRes must name an existing drawable; getDrawable throws Resources.NotFoundException
         // otherwise, including for the default 0.
         iv.setImageDrawable(getContext().getResources().getDrawable(item.iconRes));
         return view;
      }
   }

   /**
    * Row model; selected and tag are not read by this dialog.
    */
   public static class ActionItem {
      public int iconRes;
      public int textColor;
      public boolean selected = false;
      public String text = null;
      public Object tag = 0;
   }
}
