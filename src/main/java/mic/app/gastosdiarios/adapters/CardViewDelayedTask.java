package mic.app.gastosdiarios.adapters;

/**
 * Runnable that defers a card task carrying a long value, so it can be posted to a handler.
 */
public final class CardViewDelayedTask
implements Runnable {
   public final int selector;
   public final AdapterCardViews adapter;
   public final long value;

   public CardViewDelayedTask(AdapterCardViews adapterCardViews, long value, int selector) {
      this.selector = selector;
      this.adapter = adapterCardViews;
      this.value = value;
   }

   @Override
   public final void run() {
      // Selector 0 breaks out of the switch to runCardTask0; every other value runs runCardTask1.
      switch (this.selector) {
         default: {
            this.adapter.runCardTask1(this.value);
            return;
         }
         case 0:
      }
      this.adapter.runCardTask0(this.value);
   }
}
