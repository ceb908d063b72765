package com.jaltetix.sportablet.ui.components;

import android.view.DragEvent;
import android.view.View;

import com.jaltetix.sportablet.ui.ConfirmDeleteDialog;
import com.jaltetix.sportablet.workout.Workout;

/**
 * Drop target that highlights while an activity is being dragged and asks to confirm deletion
 * after a successful drop.
 */
final class ActivityDragListener implements View.OnDragListener {
	final DeleteActivityComponent component;
	
	ActivityDragListener(DeleteActivityComponent component) {
		this.component = component;
	}

	@Override
	public final boolean onDrag(View view, DragEvent event) {	

        boolean ret = false;
		// Returning false on ACTION_DRAG_STARTED turns down the whole drag, so this view gets no
		// further events for it; every other path updates the background and returns true.
		switch (event.getAction()) {
		// Notified when a drag operation has started; only activity drags are accepted
		case DragEvent.ACTION_DRAG_STARTED:
			// A drag whose clip description has no label would throw here.
			if(event.getClipDescription().getLabel().equals("activity")) {
				component.hilight = true;
				component.active = false;
			} else {
				return ret;
			}
			break;
		// Notified when the drag point has entered the bounding box of a View
		case DragEvent.ACTION_DRAG_ENTERED:
			component.active = true;
			break;
		// Notified when the drag point has exited the bounding box of a View
		case DragEvent.ACTION_DRAG_EXITED:
			component.active = false;
			break;
		// Notified when the drag and drop operation has finished; a successful drop asks to confirm the deletion
		case DragEvent.ACTION_DRAG_ENDED:
			component.hilight = false;
			component.active = false;
			if(event.getResult()){
				Workout activity = (Workout)event.getLocalState();
                ConfirmDeleteDialog.showDeleteConfirm(component.context, activity, component.listener);
			}
			break;
		}
		component.updateBackground();
		return true;
	}
}
