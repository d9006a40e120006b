/*
 * Gives many agenda buttons one click listener class. Each instance holds an integer kind set at
 * construction. A click calls the FragmentAgenda method that kind picks and passes it the clicked
 * view, so one class covers thirteen handlers.
 */
package mic.app.gastosdiarios.fragments;

import android.view.View;

public final class AgendaClickListener implements View.OnClickListener {
    // Selects which FragmentAgenda click handler is called
    public final int kind;
    /**
     * This is the fragment that owns every handler. It is set once and never replaced.
     */
    public final FragmentAgenda fragment;

    public AgendaClickListener(FragmentAgenda fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Kinds 0 to 11 each map to one handler. 12 and any other value, negatives included, reach
        // the default and call onCloseClick.
        switch(kind) {
            case 0:
                this.fragment.onAddClick(v);
                return;
            case 1:
                this.fragment.onPreviousMonthClick(v);
                return;
            case 2:
                this.fragment.onNextMonthClick(v);
                return;
            case 3:
                this.fragment.onSelectAccountClick(v);
                return;
            case 4:
                this.fragment.onSelectCategoryClick(v);
                return;
            case 5:
                this.fragment.onSelectDateClick(v);
                return;
            case 6:
                this.fragment.onSelectRepeatClick(v);
                return;
            case 7:
                this.fragment.onSelectPeriodClick(v);
                return;
            case 8:
                this.fragment.onAmountClick(v);
                return;
            case 9:
                this.fragment.onSaveClick(v);
                return;
            case 10:
                this.fragment.onCancelClick(v);
                return;
            case 11:
                this.fragment.onDeleteClick(v);
                return;
            default:
                // The default has no return because nothing follows the switch.
                this.fragment.onCloseClick(v);
        }
    }
}
