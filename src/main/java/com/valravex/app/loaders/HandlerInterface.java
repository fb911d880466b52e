/*
 * Defines the callback a contact load reports to: both result lists on success, or a bare failure.
 */
package com.valravex.app.loaders;

import com.valravex.app.model.CuzzContact;
import com.valravex.app.model.DeviceContact;

import java.util.ArrayList;

public class HandlerInterface {

    public interface HandlerCuzzersListInterface {
        void onSuccess(ArrayList<CuzzContact> cuzzersList, ArrayList<DeviceContact> noCuzzersList);

        void onFailure();
    }
}
