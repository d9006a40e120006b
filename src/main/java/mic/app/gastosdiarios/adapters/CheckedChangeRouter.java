/*
 * Switch listener that routes each checked-state change, together with the stored position, to a
 * handler picked by an int selector. Selectors 0 to 8 treat target as AdapterCardsConfig and call
 * the onSwitchChanged method with the same digit. Any other selector treats it as CustomDialog and
 * calls onPermissionToggled.
 */
package mic.app.gastosdiarios.adapters;

import android.widget.CompoundButton;

import mic.app.gastosdiarios.utils.CustomDialog;

public final class CheckedChangeRouter
implements CompoundButton.OnCheckedChangeListener {
   public final int selector;
   /**
    * Untyped so both owners fit; its runtime class must match the selector, or the cast in
    * onCheckedChanged throws ClassCastException.
    */
   public final Object target;
   /**
    * Fixed at construction; the handler receives this value, not a position looked up when the
    * change happens.
    */
   public final int position;

   public CheckedChangeRouter(int position, int selector, Object target) {
      this.selector = selector;
      this.target = target;
      this.position = position;
   }

   @Override
   public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
      switch (selector) {
         case 8: {
            ((AdapterCardsConfig)target).onSwitchChanged8(position, compoundButton, isChecked);
            return;
         }
         case 7: {
            ((AdapterCardsConfig)target).onSwitchChanged7(position, compoundButton, isChecked);
            return;
         }
         case 6: {
            ((AdapterCardsConfig)target).onSwitchChanged6(position, compoundButton, isChecked);
            return;
         }
         case 5: {
            ((AdapterCardsConfig)target).onSwitchChanged5(position, compoundButton, isChecked);
            return;
         }
         case 4: {
            ((AdapterCardsConfig)target).onSwitchChanged4(position, compoundButton, isChecked);
            return;
         }
         case 3: {
            ((AdapterCardsConfig)target).onSwitchChanged3(position, compoundButton, isChecked);
            return;
         }
         case 2: {
            ((AdapterCardsConfig)target).onSwitchChanged2(position, compoundButton, isChecked);
            return;
         }
         case 1: {
            ((AdapterCardsConfig)target).onSwitchChanged1(position, compoundButton, isChecked);
            return;
         }
         case 0: {
            ((AdapterCardsConfig)target).onSwitchChanged0(position, compoundButton, isChecked);
            return;
         }
      }
      ((CustomDialog)target).onPermissionToggled(position, compoundButton, isChecked);
   }
}
