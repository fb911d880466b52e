// Stand-in for android-vcard (a_vcard) a_vcard.android.syncml.pim.vcard.VCardException: the text
// is not a well-formed vCard.
package a_vcard.android.syncml.pim.vcard;

public class VCardException extends Exception {

    public VCardException(String message) {
        super(message);
    }
}
