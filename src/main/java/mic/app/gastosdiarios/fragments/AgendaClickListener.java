package mic.app.gastosdiarios.fragments;

import android.view.View;

/**
 * Routes clicks on the agenda screen's controls to one of thirteen FragmentAgenda handlers.
 */
public final class AgendaClickListener implements View.OnClickListener {
    // Selects which FragmentAgenda click handler is called
    public final int kind;
    public final FragmentAgenda fragment;

    public AgendaClickListener(FragmentAgenda fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Kinds 0 to 11 each have their own handler; 12 and any larger or negative value fall to
        // onCloseClick, so a wrong kind closes instead of failing.
        switch(kind) {
            case 0:
                FragmentAgenda.onAddClick(this.fragment, v);
                return;
            case 1:
                FragmentAgenda.onPreviousMonthClick(this.fragment, v);
                return;
            case 2:
                FragmentAgenda.onNextMonthClick(this.fragment, v);
                return;
            case 3:
                FragmentAgenda.onSelectAccountClick(this.fragment, v);
                return;
            case 4:
                FragmentAgenda.onSelectCategoryClick(this.fragment, v);
                return;
            case 5:
                FragmentAgenda.onSelectDateClick(this.fragment, v);
                return;
            case 6:
                FragmentAgenda.onSelectTimeClick(this.fragment, v);
                return;
            case 7:
                FragmentAgenda.onSelectRepeatClick(this.fragment, v);
                return;
            case 8:
                FragmentAgenda.onAmountClick(this.fragment, v);
                return;
            case 9:
                FragmentAgenda.onSaveClick(this.fragment, v);
                return;
            case 10:
                FragmentAgenda.onCancelClick(this.fragment, v);
                return;
            case 11:
                FragmentAgenda.onDeleteClick(this.fragment, v);
                return;
            // Default branch: any kind not listed above, not just 12, ends here.
            default:
                FragmentAgenda.onCloseClick(this.fragment, v);
        }
    }
}
