/*
 * Empty view model for the invite screen; it only passes the Application to AbsViewModel typed on
 * ContactListRepository.
 */
package com.belvelio.sasa.chat.business.contact.inavite;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvelio.sasa.chat.contacts.ContactListRepository;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;

public class InviteViewModel extends AbsViewModel<ContactListRepository> {
    public InviteViewModel(@NonNull Application application) {
        super(application);
    }
}
