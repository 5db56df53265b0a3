package com.belvelio.sasa.chatm;

import android.app.Application;

import com.belvelio.sasa.chat.business.chat.ChatMessageViewModel;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;

/**
 * ViewModel typed to ChatMessageViewModel (the chat repository), with only the Application constructor.
 */
public class AvMemberViewModel extends AbsViewModel<ChatMessageViewModel> {


    public AvMemberViewModel(Application application) {
        super(application);
    }


}
