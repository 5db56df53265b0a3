/*
 * Model for UserProfileViewModel that inherits its request and packet sending from
 * ContactListRepository without changes.
 */
package com.belvelio.sasa.chat.business.contact.userprofile;

import com.belvelio.sasa.chat.contacts.ContactListRepository;

public class UserProfileModel extends ContactListRepository {
}
