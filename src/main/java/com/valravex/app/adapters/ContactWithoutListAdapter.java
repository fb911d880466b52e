/*
 * Shows device contacts who are not on the app as an expandable list: each group is a contact with
 * a name, a photo and an invite button, and each child is one of that contact's phone numbers with
 * its type. Tapping the button collapses an open group, expands a contact that has several
 * numbers, or goes straight to the SMS invite dialog for any other contact. Tapping a child row
 * opens the same dialog for that number. The list is sorted with ContactComparator on
 * construction, in setList and after addItems, so group positions follow that order.
 */
package com.valravex.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravex.app.R;
import com.valravex.app.managers.DeviceContactsManager;
import com.valravex.app.model.DeviceContact;
import com.valravex.app.utils.ContactComparator;
import com.valravex.app.utils.DialogUtils;
import com.valravex.app.utils.Utils;
import com.torravio.android.utils.resources.TypefaceUtils;

import java.util.ArrayList;
import java.util.Collections;

public class ContactWithoutListAdapter extends BaseExpandableListAdapter
{
	private Activity activity;
	private ArrayList<DeviceContact> noCuzzersList;
	
	public ContactWithoutListAdapter(Activity activity, ArrayList<DeviceContact> noCuzzersList) 
	{
		this.activity = activity;
		this.noCuzzersList = noCuzzersList;
		// Sorting happens in place on the list passed in, so the caller's list is reordered as
		// well.
		Collections.sort(this.noCuzzersList, new ContactComparator());
	}
	
	private class ChildViewHolder {
		TextView user_num_phone;
		TextView user_type_phone;
		View layout;
	}
	
	private class GroupViewHolder {
		ImageView user_photo;
		TextView user_name;
		Button user_invite_button;
		ImageView botton_line_image_layout;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// getNumber returns a pair-like value; getChildView reads first as the number text and
		// second as the phone type id.
		return noCuzzersList.get(groupPosition).getNumber(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child and group ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
	{
		ChildViewHolder holder = null;
		
		if (convertView == null) 
		{
			 LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = inflater.inflate(R.layout.contact_friends_no_cuzz_child_item_list, parent, false);
	            
	            if (convertView!=null) {
	            	holder = new ChildViewHolder();
                    holder.user_num_phone = (TextView) convertView.findViewById(R.id.user_num_phone);
                    holder.user_type_phone = (TextView) convertView.findViewById(R.id.user_type_phone);
                    // The click target for a number is the view with id search_bar_layout inside
                    // the child layout, not the whole row.
                    holder.layout = convertView.findViewById(R.id.search_bar_layout);
     
                    
                    convertView.setTag(holder);
                    
                    //Set custom font
                    TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", holder.user_num_phone);
                    TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", holder.user_type_phone);
                    
	            }
		} 
		else {
               holder = (ChildViewHolder) convertView.getTag();

		}
		
		if (convertView!=null) {
			// For example, a contact with numbers at child positions 0 and 1 shows two child rows,
			// each with its own number and a type label from Utils.getTypePhoneById.
			holder.user_num_phone.setText(noCuzzersList.get(groupPosition).getNumber(childPosition).first);
			holder.user_type_phone.setText(Utils.getTypePhoneById(activity, noCuzzersList.get(groupPosition).getNumber(childPosition).second));
			
			// The listener is replaced on every bind, so a recycled child row invites the contact
			// and number at its current positions.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showInviteContactBySmsDialog( noCuzzersList.get(groupPosition).getDisplayName(), noCuzzersList.get(groupPosition).getNumber(childPosition).first);
				}
			});
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count equals the contact's number count, so a contact with one number still
		// has one child, even though its button invites directly instead of expanding.
		return noCuzzersList.get(groupPosition).getCountNumbers();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return noCuzzersList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return noCuzzersList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) 
	{
		GroupViewHolder holder = null;
		
		if (convertView == null) 
		{	
	            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = inflater.inflate(R.layout.contact_friends_no_cuzz_group_item_list, parent, false);
	            
	            if (convertView!=null) {
	            	holder = new GroupViewHolder();
	            	holder.user_photo = (ImageView) convertView.findViewById(R.id.user_photo);
	            	holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
	            	holder.user_invite_button = (Button) convertView.findViewById(R.id.user_invite_button);
	            	holder.botton_line_image_layout = (ImageView) convertView.findViewById(R.id.botton_line_image_layout);
	            	
	            	//Set custom font
                    TypefaceUtils.setTypeface("fonts/Lato-Light.ttf", holder.user_name);
                    TypefaceUtils.setTypeface("fonts/Lato-Bold.ttf", holder.user_invite_button);
                    
	                convertView.setTag(holder);
	            }
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		
		// holder is null only when inflation returned null, and then the row is returned without
		// being bound.
		if (holder!=null) {
			
			//Setear nombre
			holder.user_name.setText(noCuzzersList.get(groupPosition).getDisplayName());
			
			
			final GroupViewHolder finalHolder = holder;
			
			//Si el contacto es mas de 1 numero, se despliega la lista, de lo contrario se invita directamente al contacto.
			//En caso de que se expanda o cierre la lista, hay que mostrar u ocultar la linea inferior
			holder.user_invite_button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// isExpanded is the state captured when this group view was bound; parent is
					// cast to ExpandableListView to expand or collapse the group.
					if (isExpanded) {
						((ExpandableListView) parent).collapseGroup(groupPosition);
						// The bottom line image is shown while the group is collapsed and made
						// invisible while it is expanded.
						finalHolder.botton_line_image_layout.setVisibility(View.VISIBLE);
					}else if(noCuzzersList.get(groupPosition).getCountNumbers() > 1) {
						((ExpandableListView) parent).expandGroup(groupPosition);
						finalHolder.botton_line_image_layout.setVisibility(View.INVISIBLE);
					}else {
						try {
							// Contacts with one number, or with none, reach this branch, which
							// offers the number at index 0 in the SMS dialog.
							showInviteContactBySmsDialog( noCuzzersList.get(groupPosition).getDisplayName(), noCuzzersList.get(groupPosition).getNumber(0).first);
						} catch (Exception e) {}
					}  
				}
			});
			
			
			//Set Image of contacts
			if (!DeviceContactsManager.setContactImageToImageView(activity,noCuzzersList.get(groupPosition).getPhotoDeviceID(), holder.user_photo))
			{	
				// Placeholder is set as a background; the photo set by an earlier binding is
				// cleared on a recycled row.
				holder.user_photo.setImageDrawable(null);
				holder.user_photo.setBackgroundResource(R.drawable.contact_placeholder);
			}
			
		}

		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public void setList(ArrayList<DeviceContact> noCuzzersList) 
	{
		this.noCuzzersList = noCuzzersList;
		Collections.sort(this.noCuzzersList, new ContactComparator());
	}
	
	//Generar el mensaje en funcion del nombre del usuario, para invitarlo por sms
	private void showInviteContactBySmsDialog(String name_display_contact, final String num_phone_contact)
	{
		// The contact's display name fills the format argument of the invite prompt string.
		String message = activity.getString(R.string.amigos_sin_cuzz_popup_invitar_sms,name_display_contact);
		// The activity must be a FragmentActivity for this cast; the positive button sends an SMS
		// to the chosen number, with text that joins the invite message and the share URL string
		// with a space.
		DialogUtils.showCustomAlertDialog((FragmentActivity)activity,
				message,R.string.telefono_popup_enviar_sms_boton_si,
				R.string.telefono_popup_enviar_sms_boton_cancelar,0,
				new DialogUtils.SimpleDialogListener(){

			@Override
			public void onPositiveClicked() {
				Utils.sendSMS(activity,num_phone_contact,activity.getString(R.string.contactos_compartir_invitar_por_sms)
															+" "+activity.getString(R.string.contactos_compartir_cuzz_url));
			}
		});

	}

	/**
	 * Appends every item to the current list, then re-sorts the whole list once, so new contacts
	 * end up in comparator order rather than at the end.
	 */
	public void addItems(ArrayList<DeviceContact> items){
		for(int i=0; i < items.size(); i++){
			noCuzzersList.add((items.get(i)));
		}
		Collections.sort(this.noCuzzersList, new ContactComparator());
	}
}
