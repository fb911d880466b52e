// Stand-in for android-vcard (a_vcard) a_vcard.android.syncml.pim.PropertyNode: one property of a
// vCard, its name (upper case, without group) and its decoded value.
package a_vcard.android.syncml.pim;

public class PropertyNode {

    public String propName;

    public String propValue;
}
