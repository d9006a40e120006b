/*
 * Serves as the item click listener for many list popups and dialogs across the app's screens,
 * picking a handler by caseIndex. Two untyped slots, firstArg and secondArg, carry whatever the
 * chosen case needs. That can be an anchor view and a dialog, an account list and its selection
 * adapter, or a popup and its row list, and each case casts them to its own types. Most cases
 * forward to a handler on target, while cases 12, 19 and 20 carry out the choice here.
 */
package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.adapters.AdapterAccountsSelection;
import mic.app.gastosdiarios.adapters.AdapterList;
import mic.app.gastosdiarios.fragments.FragmentAccounts;
import mic.app.gastosdiarios.fragments.FragmentAgenda;
import mic.app.gastosdiarios.fragments.FragmentBudgets;
import mic.app.gastosdiarios.fragments.FragmentCurrencyFormat;
import mic.app.gastosdiarios.fragments.FragmentFrequentRecords;
import mic.app.gastosdiarios.fragments.FragmentHome;
import mic.app.gastosdiarios.fragments.FragmentIntro01;
import mic.app.gastosdiarios.fragments.FragmentMovementList;
import mic.app.gastosdiarios.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios.fragments.FragmentReportByDate;
import mic.app.gastosdiarios.fragments.FragmentSettings;
import mic.app.gastosdiarios.fragments.FragmentTrends;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCurrency;

/**
 * Generic dispatcher for AdapterView.OnItemClickListener callbacks
 * of various activities and fragments.
 */
public final class MultiItemClickDispatcher implements AdapterView.OnItemClickListener {

    private final Object target;
    /**
     * The type and meaning of firstArg and secondArg depend entirely on caseIndex; a mismatch
     * causes a ClassCastException when the row is clicked.
     */
    private final Object firstArg;
    private final Object secondArg;

    private final int caseIndex;

    /**
     * Unlike the other dispatchers here, caseIndex is the first constructor parameter rather than
     * the last.
     */
    public MultiItemClickDispatcher(int caseIndex, Object target, Object firstArg, Object secondArg) {
        this.caseIndex = caseIndex;
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Cases group by screen: 0 categories, 1 main, 2 accounts, 3 to 4 agenda, 5 to 6 budgets,
        // 7 currency format, 8 to 9 frequent records, 10 to 11 home, 12 intro, 13 to 14 movement
        // list, 15 to 17 report by category, 18 to 20 report by date, 21 settings, and 22 plus any
        // other value trends.
        switch (caseIndex) {
            case 0: ((ActivityEditCategories) target).onListActionSelected((View) firstArg, (Dialog) secondArg, parent, view, position, id); break;

            // Here target holds a List rather than a screen, and it becomes the first argument of
            // the static ActivityMain handler.
            case 1: ActivityMain.onListItemSelected((List) target, (TextView) firstArg, (Dialog) secondArg, parent, view, position, id); break;
            
            case 2: ((FragmentAccounts) target).onActionSelected((View) firstArg, (Dialog) secondArg, parent, view, position, id); break;

            case 3: ((FragmentAgenda) target).onAccountItemSelected((List) firstArg, (AdapterAccountsSelection) secondArg, parent, view, position, id); break;

            case 4: ((FragmentAgenda) target).onPopupAccountSelected((PopupWindow) firstArg, (List) secondArg, parent, view, position, id); break;

            // The budget menu handler takes only the anchor view, the dialog and the position.
            case 5: ((FragmentBudgets) target).menuAction((View) firstArg, (Dialog) secondArg, position); break;

            // firstArg is an AdapterList and secondArg a TextView; the handler receives the view
            // and id but not the position.
            case 6: ((FragmentBudgets) target).onDetailItemClick((AdapterList) firstArg, (TextView) secondArg, view, id); break;

            case 7: ((FragmentCurrencyFormat) target).handleListAction((View) firstArg, (Dialog) secondArg, parent, view, position, id); break;

            case 8: ((FragmentFrequentRecords) target).onDetailItemClick((AdapterList) firstArg, (TextView) secondArg, parent, view, position, id); break;

            case 9: ((FragmentFrequentRecords) target).onListActionSelected((View) firstArg, (Dialog) secondArg, parent, view, position, id); break;

            case 10: ((FragmentHome) target).toggleAccountSelection((List) firstArg, (AdapterAccountsSelection) secondArg, parent, view, position, id); break;

            case 11: ((FragmentHome) target).handleAccountSelection((PopupWindow) firstArg, (List) secondArg, parent, view, position, id); break;

            // Reads the currency at the clicked position from the list in firstArg and gives its
            // ISO code to the intro screen, then dismisses the dialog in secondArg; position must
            // lie within that list.
            case 12:
                ((FragmentIntro01) target).setCurrency(((ModelCurrency) ((List) firstArg).get(position)).getIsoCode());
                ((Dialog) secondArg).dismiss();
                break;

            case 13: ((FragmentMovementList) target).onAccountItemSelected((List) firstArg, (AdapterAccountsSelection) secondArg, parent, view, position, id); break;

            case 14: ((FragmentMovementList) target).onPopupAccountSelected((PopupWindow) firstArg, (List) secondArg, parent, view, position, id); break;

            case 15: FragmentReportByCategory.onMultiSelectItemClick((FragmentReportByCategory) target, (List) firstArg, (AdapterAccountsSelection) secondArg, parent, view, position, id); break;

            case 16: FragmentReportByCategory.onAccountPopupItemClick((FragmentReportByCategory) target, (PopupWindow) firstArg, (List) secondArg, parent, view, position, id); break;

            case 17: FragmentReportByCategory.onDetailItemClick((FragmentReportByCategory) target, (AdapterList) firstArg, (TextView) secondArg, parent, view, position, id); break;

            case 18: ((FragmentReportByDate) target).showRecordMenu((AdapterList) firstArg, (TextView) secondArg, parent, view, position, id); break;

            case 19: {
                // Each tap toggles the account in the database at once.
                ModelAccounts account = (ModelAccounts) ((List) firstArg).get(position);
                // The database call follows the state before the flip: a selected account is
                // unselected there, and an unselected one is selected.
                if (account.isSelected()) {
                    ((FragmentReportByDate) target).database.unSelectAccount(account.getAccount());
                } else {
                    ((FragmentReportByDate) target).database.selectAccount(account.getAccount());
                }
                // The model flag is inverted only after the database call, so the two stay in
                // step; the adapter is then notified so the row is redrawn.
                account.setSelected(!account.isSelected());
                ((AdapterAccountsSelection) secondArg).notifyDataSetChanged();
                break;
            }

            case 20: {
                // The last two rows select all accounts and open the multiple selection.
                FragmentReportByDate report = (FragmentReportByDate) target;
                // The popup's row list ends with two special rows that stand for options rather
                // than single accounts.
                List accounts = (List) secondArg;
                ((PopupWindow) firstArg).dismiss();
                // With 5 rows, position 4 selects all accounts and position 3 opens the multiple
                // selection dialog, while positions 0 to 2 pick a single account.
                if (position == accounts.size() - 1) {
                    report.saveAccountSelection(FragmentReportByDate.SELECTION_ALL_ACCOUNTS);
                    // The stored mode, the database and the screen's account are all updated for
                    // the all-accounts choice.
                    report.database.selectAllAccounts();
                    report.setAccount("");
                } else if (position == accounts.size() - 2) {
                    report.saveAccountSelection(FragmentReportByDate.SELECTION_MULTIPLE);
                    report.dialogMultiSelection();
                } else {
                    report.saveAccountSelection(FragmentReportByDate.SELECTION_ONE_ACCOUNT);
                    // Only this branch reads an account model from the list, so the two special
                    // rows are never cast to ModelAccounts.
                    report.setAccount(((ModelAccounts) accounts.get(position)).getAccount());
                }
                break;
            }

            case 21: ((FragmentSettings) target).selectLanguage((List) firstArg, (Dialog) secondArg, parent, view, position, id); break;

            case 22: ((FragmentTrends) target).onAccountItemSelected((List) firstArg, (AdapterAccountsSelection) secondArg, parent, view, position, id); break;

            default: ((FragmentTrends) target).onPopupAccountSelected((PopupWindow) firstArg, (List) secondArg, parent, view, position, id); break;
        }

    }
}
