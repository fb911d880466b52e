// Stand-in for android-vcard (a_vcard) a_vcard.android.syncml.pim.VNode: one vCard, with its
// properties in the order they were read.
package a_vcard.android.syncml.pim;

import java.util.ArrayList;

public class VNode {

    public ArrayList<PropertyNode> propList = new ArrayList<PropertyNode>();
}
