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
            this.cardViews.onCardButtonClick11(view);
            return;
         }
         case 10: {
            this.cardViews.onCardButtonClick10(view);
            return;
         }
         case 9: {
            this.cardViews.onCardButtonClick9(view);
            return;
         }
         case 8: {
            this.cardViews.onCardButtonClick8(view);
            return;
         }
         case 7: {
            this.cardViews.onCardButtonClick7(view);
            return;
         }
         case 6: {
            this.cardViews.onCardButtonClick6(view);
            return;
         }
         case 5: {
            this.cardViews.onCardButtonClick5(view);
            return;
         }
         case 4: {
            this.cardViews.onCardButtonClick4(view);
            return;
         }
         case 3: {
            this.cardViews.onCardButtonClick3(view);
            return;
         }
         case 2: {
            this.cardViews.onCardButtonClick2(view);
            return;
         }
         case 1: {
            this.cardViews.onCardButtonClick1(view);
            return;
         }
         case 0: {
            this.cardViews.onCardButtonClick0(view);
            return;
         }
      }
      this.cardViews.onCardButtonClick12(view);
   }
}
