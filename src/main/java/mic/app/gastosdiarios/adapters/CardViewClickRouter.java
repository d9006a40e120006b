package mic.app.gastosdiarios.adapters;

import android.view.View;

/**
 * A single listener class that stands in for several card button click handlers, chosen by the
 * action number.
 */
public final class CardViewClickRouter
implements View.OnClickListener {
   public final int action;
   public final AdapterCardViews cardViews;

   public CardViewClickRouter(AdapterCardViews adapterCardViews, int action) {
      this.action = action;
      this.cardViews = adapterCardViews;
   }

   @Override
   public final void onClick(View view) {
      // Actions 0 to 11 map to the matching onCardButtonClick handler; any other value falls
      // through to onCardButtonClick12.
      switch (this.action) {
         case 11: {
            AdapterCardViews.onCardButtonClick11(this.cardViews, view);
            return;
         }
         case 10: {
            AdapterCardViews.onCardButtonClick10(this.cardViews, view);
            return;
         }
         case 9: {
            AdapterCardViews.onCardButtonClick9(this.cardViews, view);
            return;
         }
         case 8: {
            AdapterCardViews.onCardButtonClick8(this.cardViews, view);
            return;
         }
         case 7: {
            AdapterCardViews.onCardButtonClick7(this.cardViews, view);
            return;
         }
         case 6: {
            AdapterCardViews.onCardButtonClick6(this.cardViews, view);
            return;
         }
         case 5: {
            AdapterCardViews.onCardButtonClick5(this.cardViews, view);
            return;
         }
         case 4: {
            AdapterCardViews.onCardButtonClick4(this.cardViews, view);
            return;
         }
         case 3: {
            AdapterCardViews.onCardButtonClick3(this.cardViews, view);
            return;
         }
         case 2: {
            AdapterCardViews.onCardButtonClick2(this.cardViews, view);
            return;
         }
         case 1: {
            AdapterCardViews.onCardButtonClick1(this.cardViews, view);
            return;
         }
         case 0: {
            AdapterCardViews.onCardButtonClick0(this.cardViews, view);
            return;
         }
      }
      AdapterCardViews.onCardButtonClick12(this.cardViews, view);
   }
}
