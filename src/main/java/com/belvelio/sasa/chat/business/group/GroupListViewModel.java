/*
 * Holds the group list state for GroupListActivity. getGroups takes a MediatorLiveData from the
 * repository once and returns it on every call. loadGroups attaches the repository's latest
 * LiveData as the mediator's source, so the screen keeps a single observer across reloads.
 * filterGroups scans a given list and posts the matches on a separate LiveData. closeSignal and
 * selectedGroup are exposed for the screen to observe, but nothing here posts to them.
 */
package com.belvelio.sasa.chat.business.group;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.chat.contacts.ContactListRepository;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.mvvm.base.Resource;

import java.util.ArrayList;
import java.util.List;

public class GroupListViewModel extends AbsViewModel<ContactListRepository> {

    private MediatorLiveData<Resource<List<GroupBean>>> mediatorGroups;
    private LiveData<Resource<List<GroupBean>>> groupsSource;
    private MutableLiveData<String> closeSignal = new MutableLiveData<>();
    private MutableLiveData<List<GroupBean>> groupListLiveData = new MutableLiveData<>();
    private MutableLiveData<GroupBean> selectedGroup = new MutableLiveData<>();

    public GroupListViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<GroupBean>> getGroupListLiveData() {
        return groupListLiveData;
    }

    public MutableLiveData<String> getCloseSignal() {
        return closeSignal;
    }

    public MutableLiveData<GroupBean> getSelectedGroup() {
        return selectedGroup;
    }

    /**
     * Group list
     */
    public LiveData<Resource<List<GroupBean>>> getGroups() {
        // Created once per view model, so the screen's observer stays attached across reloads.
        if (mediatorGroups == null) {
            mediatorGroups = getModel().loadGroups();
        }
        return mediatorGroups;
    }

    /**
     * getGroups must have run first, since mediatorGroups is null until then. Each call replaces the
     * previous repository LiveData source with the repository's new one.
     */
    public void loadGroups() {

        MediatorLiveData<Resource<List<GroupBean>>> liveData = getModel().getGroups();
        // Detaching the previous source means only the latest repository LiveData can set the
        // mediator. An earlier request that finishes late cannot overwrite newer data.
        if (groupsSource != null) {
            mediatorGroups.removeSource(groupsSource);
        }
        groupsSource = liveData;
        mediatorGroups.addSource(liveData, new Observer<Resource<List<GroupBean>>>() {
            @Override
            public void onChanged(@Nullable Resource<List<GroupBean>> listResource) {
                postResource(listResource);
            }

            public void postResource(@Nullable Resource<List<GroupBean>> resource) {
                // Set at once (sources are observed on the main thread): a postValue here could
                // replace a newer list still pending from mediatorGroups' own reload.
                mediatorGroups.setValue(resource);
            }
        });

    }

    /**
     * Filter list
     */
    public void filterGroups(List list, String key) {
        List<GroupBean> result = new ArrayList<>();

        for (Object obj : list) {
            // Header strings in the sectioned list are skipped, so the results never contain
            // section headers.
            if (!(obj instanceof GroupBean)) {
                continue;
            }

            GroupBean item = (GroupBean) obj;
            // Case-sensitive substring match, so "Te" matches "Team" but not "team". An empty key
            // matches every group, and a null group name would throw.
            if (item.getGroupName().contains(key)) {
                result.add(item);
            }
        }

        // Show results
        getGroupListLiveData().postValue(result);
    }
}
