/*
 * Empty view model for the phone-contact screens; it only passes the Application to AbsViewModel
 * typed on ContactListRepository.
 */
package com.belvelio.sasa.chat.business.contact.mobilecontact;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvelio.sasa.chat.contacts.ContactListRepository;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;

public class MobileContactViewModel extends AbsViewModel<ContactListRepository> {

    public MobileContactViewModel(@NonNull Application application) {
        super(application);
    }
}
