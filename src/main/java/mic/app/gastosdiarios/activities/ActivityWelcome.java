/*
 * Runs a three-page swipe intro: a ViewPager2 shows fixed intro fragments from AdapterWelcome, and
 * a page-change callback swaps the indicator image and shows or hides the continue arrow for the
 * selected page. Tapping the arrow goes through ObjectClickListener kind 5 into onContinueClick,
 * which moves one page forward. The back key moves one page back, and it only leaves the screen
 * from the first page.
 */
package mic.app.gastosdiarios.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.fragments.FragmentIntro01;
import mic.app.gastosdiarios.fragments.FragmentIntro02;
import mic.app.gastosdiarios.fragments.FragmentIntro03;

public class ActivityWelcome extends AppCompatActivity {

    /**
     * Pager holding the intro pages; its current item drives both the arrow's forward step and the
     * back key.
     */
    private ViewPager2      viewPager;

    /**
     * Continue arrow; hidden on the last page so it only shows while a next page exists.
     */
    private ImageView       imageContinue;
    /**
     * Page indicator image, one drawable per page.
     */
    private ImageView       imagePoints;

    /****************************************************************************
     *
     *  Adaptador
     *
     ***************************************************************************/

    public static class AdapterWelcome extends FragmentStateAdapter {

        /**
         * Filled once in the constructor, so its size fixes the page count at three and each
         * position maps to one fragment object.
         */
        private final List<Fragment> listFragments;

        /**************************************************************************
         *  Constructor
         *************************************************************************/

        public AdapterWelcome(@NonNull FragmentActivity fragmentActivity) {

            super(fragmentActivity);

            // Inicializamos
            listFragments = new ArrayList<>();

            // Añadimos los fragmentos de precarga
            listFragments.add(new FragmentIntro01());
            listFragments.add(new FragmentIntro02());
            listFragments.add(new FragmentIntro03());

        }


        @NonNull @Override
        public Fragment createFragment(int position) {

            // Hands back the prebuilt fragment for the position instead of making a new one; the
            // pager asks only for positions from 0 to getItemCount() - 1.
            return listFragments.get(position);

        }


        // Devolvemos el tamaño de elementos en el display
        @Override
        public int getItemCount() {
            return listFragments.size();
        }

    }


    /****************************************************************************
     *
     *  Evento de inicio
     *
     ***************************************************************************/

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Iniciamos
        super.onCreate(savedInstanceState);

        // Iniciamos vista
        setContentView(R.layout.activity_welcome);

        viewPager       = findViewById(R.id.viewPager);

        // Asignamos adaptador
        viewPager.setAdapter(new AdapterWelcome(this));

        // The callback reads imageContinue and imagePoints, which are looked up further down in
        // onCreate.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {

                // Pasamos elemento
                super.onPageSelected(position);

                // Reseteamos las imagenes
                imageContinue.setVisibility(View.VISIBLE);

                // Visibility is restored first because only the default branch hides the arrow, so
                // swiping back from the last page to page 1 brings it back.
                switch (position) {

                    case 0:

                        imageContinue.setImageResource(R.drawable.continue_blue);
                        imagePoints.setImageResource(R.drawable.points_01);

                        break;

                    case 1:

                        imageContinue.setImageResource(R.drawable.continue_blue);
                        imagePoints.setImageResource(R.drawable.points_02);

                        break;

                    // Position 2, the last of three pages: no page follows, so the arrow is
                    // removed from the layout with GONE.
                    default:

                        imageContinue.setVisibility(View.GONE);
                        imagePoints.setImageResource(R.drawable.points_03);

                        break;

                }

            }
        });

        imageContinue = findViewById(R.id.imageContinue);
        imageContinue.setImageResource(R.drawable.continue_blue);
        // Kind 5 is the ObjectClickListener case that calls onContinueClick with this activity.
        imageContinue.setOnClickListener(new ObjectClickListener(this, 5));

        imagePoints = findViewById(R.id.imagePoints);

    }

    // Punto de entrada del listener del botón continuar
    public static void onContinueClick(ActivityWelcome welcome, View view) {
        // Static hop so ObjectClickListener can reach the private advancePage.
        welcome.advancePage(view);
    }

    /****************************************************************************
     *
     *  Funcion para avanzar la página
     *
     ***************************************************************************/

    private void advancePage(View v) {

        int current = viewPager.getCurrentItem();

        // Smooth-scrolls to the next page, e.g. from page 0 to 1; on page 2 the arrow is gone, so
        // it cannot be tapped there.
        viewPager.setCurrentItem(current + 1, true);

    }



    /****************************************************************************
     *
     *  Evento de pulsar flecha atrás
     *
     ***************************************************************************/

    @Override
    public void onBackPressed() {

        // On the first page the normal back handling runs and closes the screen; otherwise, e.g.
        // on page 2, it steps back to page 1.
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }

    }

}
