/*
 * Sends a block or unblock request for one user through ContactsManager and, only when the server
 * answers with Boolean.TRUE, writes the same change to the local friends table. Each public method
 * passes an anonymous ResultHandler whose saveLocally does the local write. ResultHandler decides
 * what counts as success and then calls the caller's handler once, with true or false.
 */
package com.valravex.app.interactors;

import com.valravex.app.async.AsyncHandler;
import com.valravex.app.managers.ContactsManager;
import com.valravex.app.model.CuzzContact;
import com.valravex.app.persistence.FriendsDataSource;
import com.valravex.app.server.api.ApiConstants;
import com.valravex.app.server.api.CuzzAsyncClient;

/**
 * Blocks and unblocks a user on the server and, once the server agrees, in the local friends
 * table. The handler gets true on success, false otherwise.
 */
public class BlockUserInteractor {

    public void blockUser(final long userId, final AsyncHandler<Boolean> handler) {
        ContactsManager.blockContact(String.valueOf(userId), new ResultHandler(handler) {
            @Override
            protected void saveLocally() {
                FriendsDataSource ds = new FriendsDataSource();
                // A user who is not in the local table yet gets a new contact holding only the id,
                // so the block is still recorded; an existing row is blocked as it is.
                CuzzContact contact = ds.getCuzzerContact(userId);
                if (contact == null) {
                    contact = new CuzzContact();
                    contact.setId(userId);
                }
                ds.blockCuzzerContact(contact);
            }
        });
    }

    public void unblockUser(final long userId, final AsyncHandler<Boolean> handler) {
        ContactsManager.unblockContact(String.valueOf(userId), new ResultHandler(handler) {
            @Override
            protected void saveLocally() {
                new FriendsDataSource().unblockCuzzerContact(userId);
            }
        });
    }

    /**
     * Adapts the server client's untyped callback to AsyncHandler<Boolean>; subclasses supply only
     * the local write.
     */
    private abstract static class ResultHandler implements CuzzAsyncClient.AsyncHandler {
        private final AsyncHandler<Boolean> mHandler;

        ResultHandler(AsyncHandler<Boolean> handler) {
            mHandler = handler;
        }

        protected abstract void saveLocally();

        @Override
        public void onSuccess(Object o) {
            // Any other reply counts as failure and leaves the local table untouched: null,
            // Boolean.FALSE, or a payload that is not a Boolean.
            boolean success = Boolean.TRUE.equals(o);
            if (success) {
                // The local write runs before the caller is told, so a handler that reloads the
                // friends list already sees the new state.
                saveLocally();
            }
            mHandler.onResult(success);
        }

        @Override
        public void onFailure(ApiConstants.ErrorCode error) {
            mHandler.onResult(false);
        }
    }
}
