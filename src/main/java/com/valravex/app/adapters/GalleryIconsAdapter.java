/*
 * Feeds a grid of icons in which an optional first cell, chosen by needFirstCellToBeCreateIcon,
 * uses a separate create-icon layout, and every other cell shows an Icon in a RotatingView. With
 * the extra cell, each grid position is one ahead of its index in the icons list. The list can be
 * replaced, appended to, cleared, or trimmed by icon id or by Icon.
 */
package com.valravex.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valravex.app.R;
import com.valravex.app.model.Icon;
import com.valravex.app.ui.gallery.RotatingView;
import com.torravio.android.utils.ui.DecorableBaseAdapter;

import java.util.List;

public class GalleryIconsAdapter extends DecorableBaseAdapter {
	private List<Icon> icons;

	private LayoutInflater inflater;
	
	private boolean needFirstCellToBeCreateIcon;

	public GalleryIconsAdapter(Activity activity, List<Icon> icons, boolean needFirstCellToBeCreateIcon) {
		this.icons = icons;
		this.needFirstCellToBeCreateIcon = needFirstCellToBeCreateIcon;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// For example, with the create cell and 5 icons the grid has 6 cells, and position 3 shows
		// icons.get(2).
		return needFirstCellToBeCreateIcon ? icons.size()+1 : icons.size();
	}

	@Override
	public Icon getItem(int position) {
		return  needFirstCellToBeCreateIcon ? icons.get(position-1) : icons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class ItemViewHolder{
		View icon_image;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder viewHolder;
		if(convertView == null) {
			viewHolder = new ItemViewHolder();
			// Type 0 is only the create cell. Two view types keep Android from handing a
			// create-cell view to an icon position, so the RotatingView cast below holds for
			// recycled views.
			if(getItemViewType(position) == 0){
				convertView = inflater.inflate(R.layout.create_new_icon_grid, parent, false);
				viewHolder.icon_image = convertView.findViewById(R.id.rotatingImage);
			}else{
				convertView = inflater.inflate(R.layout.rotating_imageview_component, parent, false);
				viewHolder.icon_image = convertView.findViewById(R.id.rotatingImage);
			}
            convertView.setTag(viewHolder);
		}else{
			viewHolder = (ItemViewHolder) convertView.getTag();
		}
		if(getItemViewType(position) != 0){
			int auxPosition = needFirstCellToBeCreateIcon ? position - 1 : position;
			((RotatingView)viewHolder.icon_image).initRotatingView(icons.get(auxPosition));
		}
		
		return convertView;
	}

	
	@Override
	public int getItemViewType(int position) {
		return needFirstCellToBeCreateIcon && position == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public void addItems(List items) {
		for(Object item:items){
			icons.add((Icon) item);
		}
	}
	
	public void setItems(List<Icon> items){
		icons = items;
	}
	
	public void removeItem(String idIcon){
		boolean found = false;
		// Stops after the first icon whose id equals idIcon, so only one match is removed; with no
		// match the list is unchanged.
		for(int i=0; i<icons.size() && !found;i++){
			if(icons.get(i).getIconId().equals(idIcon)){
				icons.remove(i);
				found = true;
			}
		}
	}

	@Override
	public void clear() {
		icons.clear();

	}
	
	public void remove(Icon item){
		// Removes the first element equal to item, as judged by Icon's equals.
		icons.remove(item);
	}

}
