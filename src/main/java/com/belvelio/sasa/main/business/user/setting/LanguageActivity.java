/*
 * Lets the user pick an app language from a server-provided list and apply it. onCreate asks
 * LanguageViewModel for the list with the current language marked, and updateLanguages copies it
 * into the languages list that the inner adapter reads. Tapping a row moves the single selection
 * mark. The Done button in the title bar sends the marked code to saveLanguage, and once the view
 * model posts its result the app restarts at MainActivity.
 */
package com.belvelio.sasa.main.business.user.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.bean.LanguageBean;
import com.belvelio.sasa.common.friend.ActivityStack;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.user.LanguageManager;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class LanguageActivity extends AbsLifecycleActivity<LanguageViewModel> {

    private RecyclerView recyclerView;
    private LanguageAdapter adapter;
    /**
     * Shared with LanguageAdapter; it is updated in place so the adapter always reads this same
     * list.
     */
    private List<LanguageBean> languages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_setting_language);
        initViews();

        String selectLanguage = LanguageManager.getInstance().getLanguage();
        viewModel.fetchLanguages(selectLanguage);
    }

    private void initViews(){
        setTitleText(StringUtils2.getString(R.string.me_language_title));
        titleBar.setRightText(StringUtils2.getString(R.string.common_ctrl_done)).setOnClickListener(this);
        recyclerView = findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new LanguageAdapter());
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getLanguageListData().observe(this, this::updateLanguages);
        viewModel.getSaveResultData().observe(this, this::onSaveResult);
    }

    /**
     * Replaces the contents rather than the list object, then redraws all rows.
     */
    private void updateLanguages(List<LanguageBean> languageBeans){
        languages.clear();
        languages.addAll(languageBeans);
        adapter.notifyDataSetChanged();
    }

    /**
     * The result value is not checked: any posted result launches MainActivity and then finishes
     * every activity on the stack.
     */
    private void onSaveResult(Boolean ok){
        MainActivity.launch(context, 0);
        ActivityStack.getInstance().finishAll();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Takes the last row marked as selected. If none is marked, the screen closes without
        // saving.
        if(viewId==R.id.titleRightTv){
            LanguageBean bean = null;
            for(int i=0;i<languages.size();i++){
                if(languages.get(i).getIsSelect()==1){
                    bean=languages.get(i);
                }
            }
            if (bean!=null){
                viewModel.saveLanguage(bean.getLanguageCode());
            }else {
                finish();
            }
        }
    }

    private static class LanguageViewHolder extends RecyclerView.ViewHolder{

        TextView nameText;
        View selectIcon;
        View divider;

        public LanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            selectIcon = itemView.findViewById(R.id.iv_select);
            divider = itemView.findViewById(R.id.view_line);
        }
    }

    private class LanguageAdapter extends RecyclerView.Adapter<LanguageViewHolder>{

        @NonNull
        @Override
        public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LanguageViewHolder(LayoutInflater.from(LanguageActivity.this).inflate(R.layout.activity_me_setting_language_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
            LanguageBean bean = languages.get(position);
            holder.nameText.setText(bean.getLanguageName());
            // Rows are recycled, so the icon is reset to invisible before it is shown for the
            // selected bean.
            holder.selectIcon.setVisibility(View.INVISIBLE);
            if(bean.getIsSelect()==1){
                holder.selectIcon.setVisibility(View.VISIBLE);
            }
            // The position is captured at bind time; selectLanguage triggers a full rebind, which
            // refreshes it.
            holder.itemView.setOnClickListener(v->selectLanguage(position,v));
        }

        /**
         * Clears every mark before setting one, so at most one language is selected. It then
         * redraws all rows so that the previous row's icon disappears.
         */
        private void selectLanguage(int position,View v){

            for (int i = 0; i < languages.size(); i++) {
                languages.get(i).setIsSelect(0);
            }
            languages.get(position).setIsSelect(1);
            adapter.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }
    }
}
