/*
 * Resolves a display name for a chat partner. A group gets an empty string, and a stored friend
 * with a name is answered at once. Otherwise the user's info is requested through ChatManager,
 * turned into a "phone (name)" label, stored in the friends table and returned. If the request
 * fails, the handler gets null.
 */
package com.valravex.app.model;

import android.text.TextUtils;

import com.valravex.app.async.AsyncHandler;
import com.valravex.app.managers.ChatManager;
import com.valravex.app.persistence.FriendsDataSource;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;

import java.util.List;

public class FriendNameFinder {
  FriendsDataSource friendsDS;

  public FriendNameFinder() {
    friendsDS = new FriendsDataSource();
  }
  
  public void getFriendNameAsync(final long friendId, boolean isGroup, final AsyncHandler<String> handler) {
    if(isGroup) {
      handler.onResult("");
    } else {
      findNameForContact(friendId, handler);
    }
  }

  /**
   * With no friend row, a bare contact holding only the id is built for the server data to fill;
   * alreadyExists records which case it was, for the type set later.
   */
  private void findNameForContact(final long friendId, final AsyncHandler<String> handler) {
    CuzzContact resultContact = friendsDS.findContactByCuzzId(friendId);

    final boolean alreadyExists = resultContact != null;
    if(resultContact == null){
      resultContact = new CuzzContact();
      resultContact.setId(friendId);
    }
    
    final CuzzContact finalResultContact = resultContact;
    if(!TextUtils.isEmpty(resultContact.getDisplayName())) {
      handler.onResult(resultContact.getDisplayName());
    } else {
      ChatManager.get().getUsersInfo(String.valueOf(friendId), new CuzzAsyncClient.AsyncHandler(){
        @Override
        public void onSuccess(Object result) {
          @SuppressWarnings("unchecked")
          List<CuzzContact> contactList = (List<CuzzContact>) result;

          if (contactList != null && contactList.size() > 0) {
            // Only the first contact of the reply is used.
            CuzzContact cuzzer = contactList.get(0);
            fillResultContact(cuzzer, finalResultContact, alreadyExists);
            // insertCuzzerContact is called whether or not the friend row already existed.
            friendsDS.insertCuzzerContact(finalResultContact);
            handler.onResult(finalResultContact.getDisplayName());
          }
        }

        @Override
        public void onFailure(ApiConstants.ErrorCode error) {
          handler.onResult(null);
        }
      });
    }
  }

  /**
   * Copies the server contact's fields onto the target but not its id; the display name becomes
   * generateName's label, and type is 0 for a stored friend and 2 for a new one.
   */
  protected void fillResultContact(CuzzContact cuzzer, CuzzContact resultContact, boolean alreadyExists) {
    resultContact.setDisplayName(generateName(cuzzer));
    resultContact.setType(alreadyExists ? 0 : 2);
    resultContact.setModifiedPhone(cuzzer.getModifiedPhone());
    resultContact.setOriginalPhone(cuzzer.getOriginalPhone());
    resultContact.setBlocked(cuzzer.isBlocked());
    resultContact.setMuted(cuzzer.isMuted());
    resultContact.setStatus(cuzzer.getStatus());
    resultContact.setStatusKeyword(cuzzer.getStatusKeyword());
  }

  /**
   * Example: phone 555 and name Kim give "555 (Kim)"; a null part is printed as "null".
   */
  private String generateName(CuzzContact cuzzContact) {
    return String.format("%s (%s)", cuzzContact.getModifiedPhone(), cuzzContact.getDisplayName());
  }
}
