/*
 * Click listener shared by three owners; the int selector picks both the owner's type and how data
 * is read. Selector 0 sends a store purchase to AdapterStore with data as ModelIconStore. Selector
 * 1 sends a dialog click to CapturePhotos, and any other value sends one to FragmentAddExpense,
 * both with data as Dialog.
 */
package mic.app.gastosdiarios.adapters;

import android.app.Dialog;
import android.view.View;

import mic.app.gastosdiarios.files.CapturePhotos;
import mic.app.gastosdiarios.fragments.FragmentAddExpense;
import mic.app.gastosdiarios.models.ModelIconStore;

public final class MultiClickRouter
implements View.OnClickListener {
   public final int selector;
   public final Object owner;
   public final int position;
   public final Object data;

   public MultiClickRouter(Object owner, int position, int selector, Object data) {
      this.selector = selector;
      this.owner = owner;
      this.position = position;
      this.data = data;
   }

   @Override
   public final void onClick(View view) {
      switch (selector) {
         case 0: {
            AdapterStore.dispatchPurchaseClick((AdapterStore)owner, position, (ModelIconStore)data, view);
            return;
         }
         case 1: {
            ((CapturePhotos)owner).onPhotoDialogClick(position, (Dialog)data, view);
            return;
         }
      }
      ((FragmentAddExpense)owner).onExpenseDialogClick(position, (Dialog)data, view);
   }
}
