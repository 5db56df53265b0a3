package com.belvelio.sasa.chatm;

import android.app.Application;

import com.belvelio.sasa.chat.business.chat.ChatBusiness;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;

/**
 * ViewModel typed to ChatBusiness, with only the Application constructor.
 */
public class AvMemberViewModel extends AbsViewModel<ChatBusiness> {


    public AvMemberViewModel(Application application) {
        super(application);
    }


}
