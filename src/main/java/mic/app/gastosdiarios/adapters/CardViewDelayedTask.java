/*
 * Runnable that makes one deferred call on AdapterCardViews with a stored long id: hideCardById
 * when selector is 0, clickMenuById otherwise.
 */
package mic.app.gastosdiarios.adapters;

public final class CardViewDelayedTask
implements Runnable {
   public final int selector;
   public final AdapterCardViews adapter;
   /**
    * Card or menu id, passed unchanged to whichever method runs.
    */
   public final long value;

   public CardViewDelayedTask(AdapterCardViews adapterCardViews, long value, int selector) {
      this.selector = selector;
      this.adapter = adapterCardViews;
      this.value = value;
   }

   @Override
   public final void run() {
      // Selector 0 breaks out of the switch to hideCardById; every other value runs clickMenuById.
      switch (this.selector) {
         default: {
            this.adapter.clickMenuById(this.value);
            return;
         }
         case 0:
      }
      this.adapter.hideCardById(this.value);
   }
}
