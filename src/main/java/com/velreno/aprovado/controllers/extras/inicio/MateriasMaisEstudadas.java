/*
 * A home-screen card that lists the most-studied subjects as swipeable cards in a ViewPager2, for
 * a period chosen with three radio buttons (today, week, month). init inflates the layout and
 * wires the listeners: any radio click reloads the list, and both the button and the link open the
 * start-activity menu item. carregarMateriasMaisEstudadas builds a date filter from the checked
 * radio, shows a loading overlay and runs a background task. The task's onPostExecute builds a new
 * adapter, sets up the page peek and toggles the empty state. setActivity must be called first, or
 * results are never shown and the overlay stays up.
 */
package com.velreno.aprovado.controllers.extras.inicio;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.MenuAplicacao;
import com.velreno.aprovado.controllers.adapter.MateriaMaisEstudadaCardPagerAdapter;
import com.velreno.aprovado.models.business.MateriaBus;
import com.velreno.aprovado.models.entities.ListaFiltro;
import com.velreno.aprovado.models.entities.MateriaEstudada;

import java.util.ArrayList;

public class MateriasMaisEstudadas extends RelativeLayout {

    private View vwTela;
    /**
     * Constructor context, used to inflate the layout, create the business object and read
     * strings.
     */
    private Context context;
    private ViewPager2 vpMateriasMaisEstudadas;
    private RelativeLayout rvSemMateriasEstudadas;
    private RadioButton rbEstudadasHoje;
    private RadioButton rbEstudadasSemana;
    private RadioButton rbEstudadasMes;
    private AppCompatButton btnIniciarMaisEstudada;
    private TextView lknIniciarAtividade;
    private RelativeLayout rlCarregandoMateria;
    private MateriaMaisEstudadaCardPagerAdapter adapterMateriasEstudadas;
    private FragmentActivity activity;

    float lastOffset;

    public MateriasMaisEstudadas(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MateriasMaisEstudadas(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MateriasMaisEstudadas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        vwTela = inflate(context, R.layout.materia_mais_estudadas, this);
        this.vpMateriasMaisEstudadas = vwTela.findViewById(R.id.vpMateriasMaisEstudadas);
        rvSemMateriasEstudadas =  vwTela.findViewById(R.id.rvSemMateriasEstudadas);
        rbEstudadasHoje = vwTela.findViewById(R.id.rbEstudadasHoje);
        rbEstudadasSemana = vwTela.findViewById(R.id.rbEstudadasSemana);
        rbEstudadasMes = vwTela.findViewById(R.id.rbEstudadasMes);
        btnIniciarMaisEstudada = vwTela.findViewById(R.id.btnIniciarMaisEstudada);
        lknIniciarAtividade = vwTela.findViewById(R.id.lknIniciarAtividade);
        rlCarregandoMateria = vwTela.findViewById(R.id.rlCarregandoMateria);

        // One shared listener serves all three radios; it reads which one is checked rather than
        // which was clicked.
        rbEstudadasHoje.setOnClickListener(carregarMateriasMaisEstudadasOnclick);
        rbEstudadasSemana.setOnClickListener(carregarMateriasMaisEstudadasOnclick);
        rbEstudadasMes.setOnClickListener(carregarMateriasMaisEstudadasOnclick);
        // setChecked does not fire the click listener, so this only preselects the daily period;
        // nothing loads until carregarMateriasMaisEstudadas is called.
        rbEstudadasHoje.setChecked(true);

        btnIniciarMaisEstudada.setOnClickListener(iniciarAtividade);
        lknIniciarAtividade.setOnClickListener(iniciarAtividade);

    }

    private View.OnClickListener carregarMateriasMaisEstudadasOnclick = new View.OnClickListener() {
        public void onClick(View v) {
            carregarMateriasMaisEstudadas();
        }
    };

    /**
     * Shared by the button and the link, both of which go to the same menu item.
     */
    private View.OnClickListener iniciarAtividade = new View.OnClickListener() {
        public void onClick(View v) {
            MenuAplicacao.getInstance().selecionarItemMenu(context.getString(R.string.menu_item_inicio), R.id.nav_iniciar_atividade, activity);
        }
    };

    public void carregarMateriasMaisEstudadas() {
        ListaFiltro filtro = new ListaFiltro();
        // The final else covers the month radio and also the case where no radio is checked.
        if (rbEstudadasHoje.isChecked()) {
            filtro.definirFiltroDiario();
        } else if (rbEstudadasSemana.isChecked()) {
            filtro.definirFiltroSemanal();
        } else {
            filtro.definirFiltroMensal();
        }
        // The overlay stays until onPostExecute hides it.
        rlCarregandoMateria.setVisibility(VISIBLE);
        new CarregarMateriasMaisEstudadasTask(filtro).execute(true);
    }

    private class CarregarMateriasMaisEstudadasTask extends AsyncTask<Boolean, Integer, ArrayList<MateriaEstudada>> {
        private final ListaFiltro filtro;
        boolean scalingEnabled = true;

        public CarregarMateriasMaisEstudadasTask(ListaFiltro filtro) {
            this.filtro = filtro;
        }
        /**
         * Runs on a background thread, so the query does not block the UI.
         */
        protected ArrayList<MateriaEstudada> doInBackground(Boolean... params) {
            MateriaBus bus = new MateriaBus(context);
            return bus.ListarMaisEstudadas(filtro);
        }

        // This is called when doInBackground() is finished
        protected void onPostExecute(ArrayList<MateriaEstudada> materiasEstudadas) {
            // With no activity set, the result is dropped and the loading overlay stays visible.
            if (activity != null) {
                activity.getSupportFragmentManager();

                // A new adapter is built on every load and replaces the previous one.
                adapterMateriasEstudadas =  new MateriaMaisEstudadaCardPagerAdapter(
                        activity,
                        dpToPixels(1, activity), materiasEstudadas, true);
                if (adapterMateriasEstudadas != null) {
                    vpMateriasMaisEstudadas.setAdapter(adapterMateriasEstudadas);
                    // Turning off clipping lets neighbouring pages draw inside the pager's
                    // padding, so the edges of the previous and next cards show.
                    vpMateriasMaisEstudadas.setClipToPadding(false);
                    vpMateriasMaisEstudadas.setClipChildren(false);
                    // Keeps up to three pages on each side of the current one laid out, so the
                    // peeking cards are already drawn.
                    vpMateriasMaisEstudadas.setOffscreenPageLimit(3);
                    // The pager's first child is its internal RecyclerView; disabling overscroll
                    // there removes the edge glow.
                    vpMateriasMaisEstudadas.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);
                    // The spacing is converted from pixels back to dp because
                    // showHorizontalPreview expects dp, e.g. 32 px at density 2 gives 16 dp, which
                    // is then turned back into 32 px of padding.
                    int espacamento = Math.round(getResources().getDimension(R.dimen.espacamento_cardview)
                            / getResources().getDisplayMetrics().density);
                    showHorizontalPreview(vpMateriasMaisEstudadas, espacamento, espacamento, 0);
                }
                // A null or empty list shows the empty-state panel in place of the pager.
                if (materiasEstudadas != null && materiasEstudadas.size() > 0) {
                    vpMateriasMaisEstudadas.setVisibility(VISIBLE);
                    rvSemMateriasEstudadas.setVisibility(GONE);
                } else {
                    vpMateriasMaisEstudadas.setVisibility(GONE);
                    rvSemMateriasEstudadas.setVisibility(VISIBLE);
                }
                rlCarregandoMateria.setVisibility(GONE);
            }
        }

        /**
         * Sets equal side padding to create the peek and sets a margin between pages; callers here
         * pass 0, so the pages have no gap between them.
         */
        public void showHorizontalPreview(ViewPager2 viewPager,
                                          int leftDp,
                                          int rightDp,
                                          int pageMargin) {
            // Get the margin to place in between the pages of the ViewPager
            float DpAsPixels = dpToPixels(pageMargin, context);
            // The cast truncates, e.g. 10.5 px becomes 10.
            int MarginBetweenPagesInPixels = (int) DpAsPixels;

            // Set the padding so that a peek of the previous and next item is shown,
            // and a margin is placed between each page.
            int leftDpInPixels = (int) dpToPixels(leftDp, context);
            int rightDpInPixels = (int) dpToPixels(rightDp, context);

            viewPager.setPadding(leftDpInPixels, 0, rightDpInPixels, 0);
            viewPager.setPageTransformer(new MarginPageTransformer(MarginBetweenPagesInPixels));
        }
    }

    /**
     * Multiplies by the screen density, e.g. 8 dp at density 2.75 gives 22.0 px.
     */
    public static float dpToPixels(int dp, Context context) {
        return (float) (dp * (context.getResources().getDisplayMetrics().density));
    }

    public void setActivity(FragmentActivity activity){
        this.activity = activity;
    }
}
