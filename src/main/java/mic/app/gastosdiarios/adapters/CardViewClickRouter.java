/*
 * Click listener that turns one fixed int action code into a call on AdapterCardViews, so a single
 * class serves each of the card screen's buttons. The code is set once in the constructor. onClick
 * passes the clicked View to the one handler that code selects and never calls more than one.
 */
package mic.app.gastosdiarios.adapters;

import android.view.View;

public final class CardViewClickRouter
implements View.OnClickListener {
   /**
    * Final, so a listener's target handler never changes; a different action needs a new router.
    */
   public final int action;
   public final AdapterCardViews cardViews;

   public CardViewClickRouter(AdapterCardViews adapterCardViews, int action) {
      this.action = action;
      this.cardViews = adapterCardViews;
   }

   @Override
   public final void onClick(View view) {
      // Actions 0 to 11 map to their own click handler; any other value falls through to
      // onSettingsClick.
      switch (this.action) {
         case 11: {
            this.cardViews.onAccountsClick(view);
            return;
         }
         case 10: {
            this.cardViews.onHideClick(view);
            return;
         }
         case 9: {
            this.cardViews.onPeriodClick(view);
            return;
         }
         case 8: {
            this.cardViews.onFlowDetailsClick(view);
            return;
         }
         case 7: {
            this.cardViews.onBudgetsDetailsClick(view);
            return;
         }
         case 6: {
            this.cardViews.onAccountsDetailsClick(view);
            return;
         }
         case 5: {
            this.cardViews.onIncomesDetailsClick(view);
            return;
         }
         case 4: {
            this.cardViews.onExpensesDetailsClick(view);
            return;
         }
         case 3: {
            this.cardViews.onBalanceDetailsClick(view);
            return;
         }
         case 2: {
            this.cardViews.onTransferClick(view);
            return;
         }
         case 1: {
            this.cardViews.onAddExpenseClick(view);
            return;
         }
         case 0: {
            this.cardViews.onAddIncomeClick(view);
            return;
         }
      }
      // Reached only when no case matched, since every case returns, including for negative codes.
      this.cardViews.onSettingsClick(view);
   }
}
