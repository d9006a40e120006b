package mic.app.gastosdiarios.adapters;

import android.widget.CompoundButton;

import mic.app.gastosdiarios.utils.CustomDialog;

/**
 * Shared switch listener; the selector decides both the handler and the target type.
 */
public final class CheckedChangeRouter
implements CompoundButton.OnCheckedChangeListener {
   public final int selector;
   public final Object target;
   public final int position;

   public CheckedChangeRouter(int position, int selector, Object target) {
      this.selector = selector;
      this.target = target;
      this.position = position;
   }

   @Override
   public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
      int selector = this.selector;
      int position = this.position;
      Object target = this.target;
      // Selectors 0 to 8 expect the target to be an AdapterCardsConfig; a mismatched target throws
      // ClassCastException at the cast.
      switch (selector) {
         case 8: {
            AdapterCardsConfig.onSwitchChanged8((AdapterCardsConfig)target, position, compoundButton, isChecked);
            return;
         }
         case 7: {
            AdapterCardsConfig.onSwitchChanged7((AdapterCardsConfig)target, position, compoundButton, isChecked);
            return;
         }
         case 6: {
            AdapterCardsConfig.onSwitchChanged6((AdapterCardsConfig)target, position, compoundButton, isChecked);
            return;
         }
         case 5: {
            AdapterCardsConfig.onSwitchChanged5((AdapterCardsConfig)target, position, compoundButton, isChecked);
            return;
         }
         case 4: {
            AdapterCardsConfig.onSwitchChanged4((AdapterCardsConfig)target, position, compoundButton, isChecked);
            return;
         }
         case 3: {
            AdapterCardsConfig.onSwitchChanged3((AdapterCardsConfig)target, position, compoundButton, isChecked);
            return;
         }
         case 2: {
            AdapterCardsConfig.onSwitchChanged2((AdapterCardsConfig)target, position, compoundButton, isChecked);
            return;
         }
         case 1: {
            AdapterCardsConfig.onSwitchChanged1((AdapterCardsConfig)target, position, compoundButton, isChecked);
            return;
         }
         case 0: {
            AdapterCardsConfig.onSwitchChanged0((AdapterCardsConfig)target, position, compoundButton, isChecked);
            return;
         }
      }
      // Any other selector treats the target as a CustomDialog.
      CustomDialog.onPermissionToggled((CustomDialog)target, position, compoundButton, isChecked);
   }
}
