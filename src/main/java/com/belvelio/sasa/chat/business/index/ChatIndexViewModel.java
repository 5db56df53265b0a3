/*
 * Binds the chat home fragment to AbsViewModel over ContactListRepository, adding no behaviour of
 * its own.
 */
package com.belvelio.sasa.chat.business.index;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvelio.sasa.chat.contacts.ContactListRepository;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;

public class ChatIndexViewModel extends AbsViewModel<ContactListRepository> {

    public ChatIndexViewModel(@NonNull Application application) {
        super(application);
    }

}
