/*
 * Keeps a row of title tabs in step with a ViewPager. setViewPager registers one PaginaListener
 * for both page and adapter changes, and carregarAbas builds one TextView per adapter page inside
 * the inner FaixaAbas row. Every scroll or selection event goes through selecionarAba, which
 * stores the position and offset in FaixaAbas, whose onDraw paints the sliding line, and scrolls
 * the outer view to the tab. The listener then passes each page event on to the optional listener
 * from setOnPageChangeListener.
 */
package com.velreno.aprovado.controllers.extras;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip over a ViewPager: one tab per page title of the pager's adapter. Tapping a tab selects
 * its page, and the indicator under the tabs follows the pager while it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int PADDING_ABA_DIPS = 12;
    private static final int TAMANHO_TEXTO_ABA_SP = 14;
    // Leaves part of the previous tab visible when the strip scrolls to the selected one.
    private static final int DESLOCAMENTO_TITULO_DIPS = 24;

    private final FaixaAbas faixaAbas;
    /**
     * Pixel form of DESLOCAMENTO_TITULO_DIPS, fixed at construction; at density 2 it is 48 px.
     */
    private final int deslocamentoTitulo;
    /**
     * Read only while carregarAbas builds the tabs, so set it before setViewPager; changing it
     * later has no effect until the tabs are rebuilt.
     */
    private boolean distribuirIgualmente = false;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
    /**
     * One instance for the view's whole life, so setViewPager can unregister exactly the object it
     * registered.
     */
    private final PaginaListener paginaListener = new PaginaListener();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setHorizontalScrollBarEnabled(false);
        // The strip fills the width when its tabs are narrower than the screen.
        setFillViewport(true);

        deslocamentoTitulo = (int) (DESLOCAMENTO_TITULO_DIPS * getResources().getDisplayMetrics().density);

        faixaAbas = new FaixaAbas(context);
        addView(faixaAbas, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * With true, every tab gets the same share of the width instead of its text's width.
     */
    public void setDistributeEvenly(boolean distribuirIgualmente) {
        this.distribuirIgualmente = distribuirIgualmente;
    }

    /**
     * Indicator colour of each position; with fewer colours than tabs the colours repeat.
     */
    public void setSelectedIndicatorColors(int... cores) {
        faixaAbas.setCoresIndicador(cores);
    }

    /**
     * The pager's page changes are passed on to this listener after the strip has updated itself,
     * so it works whether it is set before or after setViewPager.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerPageChangeListener = listener;
    }

    /**
     * Builds the tabs from the pager's current adapter. A new adapter set on the pager later
     * rebuilds them.
     */
    public void setViewPager(ViewPager viewPager) {
        // Detach from the previous pager first; otherwise its scrolls and adapter swaps would keep
        // moving this strip.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(paginaListener);
            this.viewPager.removeOnAdapterChangeListener(paginaListener);
        }

        this.viewPager = viewPager;
        // Passing null leaves the strip empty and listening to no pager.
        faixaAbas.removeAllViews();

        if (viewPager != null) {
            viewPager.addOnPageChangeListener(paginaListener);
            viewPager.addOnAdapterChangeListener(paginaListener);
            carregarAbas();
        }
    }

    private void carregarAbas() {
        faixaAbas.removeAllViews();

        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter yields no tabs; onAdapterChanged builds them once an adapter
        // is set.
        if (adapter == null) {
            return;
        }

        for (int i = 0; i < adapter.getCount(); i++) {
            TextView aba = criarAba(getContext());
            aba.setText(adapter.getPageTitle(i));

            // Each listener needs its own fixed index; the loop variable changes and cannot be
            // captured.
            final int posicao = i;
            aba.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(posicao);
                }
            });

            if (distribuirIgualmente) {
                // Width 0 with weight 1 splits the row equally: four tabs in a 1080 px row get 270
                // px each.
                faixaAbas.addView(aba, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            } else {
                faixaAbas.addView(aba, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }

        // Marks the pager's current page at once, with no offset, so its tab is selected and the
        // others dimmed before any page event arrives.
        selecionarAba(viewPager.getCurrentItem(), 0f);
    }

    private TextView criarAba(Context context) {
        TextView aba = new TextView(context);
        // 12 dp in pixels, e.g. 24 px at density 2, used on all four sides.
        int padding = (int) (PADDING_ABA_DIPS * getResources().getDisplayMetrics().density);

        aba.setGravity(Gravity.CENTER);
        aba.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAMANHO_TEXTO_ABA_SP);
        aba.setTypeface(Typeface.DEFAULT_BOLD);
        aba.setAllCaps(true);
        aba.setTextColor(Color.WHITE);
        aba.setSingleLine(true);
        aba.setPadding(padding, padding, padding, padding);
        aba.setClickable(true);
        aba.setFocusable(true);

        // Ripple of the current theme as the touch feedback.
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        aba.setBackgroundResource(outValue.resourceId);

        return aba;
    }

    /**
     * Moves the indicator to the position (plus the scroll offset towards the next tab), marks the
     * selected tab and scrolls the strip so the tab is visible.
     */
    private void selecionarAba(int posicao, float deslocamento) {
        int quantidade = faixaAbas.getChildCount();
        // Ignores positions without a tab, including every call while the strip is empty.
        if (quantidade == 0 || posicao < 0 || posicao >= quantidade) {
            return;
        }

        faixaAbas.moverIndicador(posicao, deslocamento);

        // Past halfway the next tab counts as selected: at position 1, offset 0.6, with four tabs,
        // tab 2 is marked; on the last tab the offset is ignored.
        int selecionada = deslocamento > 0.5f && posicao + 1 < quantidade ? posicao + 1 : posicao;
        for (int i = 0; i < quantidade; i++) {
            View aba = faixaAbas.getChildAt(i);
            aba.setSelected(i == selecionada);
            // Unselected tabs are dimmed.
            aba.setAlpha(i == selecionada ? 1f : 0.7f);
        }

        View abaAtual = faixaAbas.getChildAt(posicao);
        // Scrolling follows the indicator: tab left 300, width 200 and offset 0.5 give 400, then
        // 352 after subtracting 48 px at density 2.
        int scrollDestino = abaAtual.getLeft() + (int) (deslocamento * abaAtual.getWidth());
        // Only the first tab at rest skips the margin, so it stays flush with the left edge.
        if (posicao > 0 || deslocamento > 0) {
            scrollDestino -= deslocamentoTitulo;
        }
        scrollTo(scrollDestino, 0);
    }

    private class PaginaListener implements ViewPager.OnPageChangeListener, ViewPager.OnAdapterChangeListener {

        /**
         * Last scroll state from the pager; it starts at 0, the value of SCROLL_STATE_IDLE.
         */
        private int estadoScroll;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Called again and again while dragging or settling, so the indicator tracks the page
            // frame by frame.
            selecionarAba(position, positionOffset);

            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Without a drag (a tab tap or setCurrentItem), no scroll offsets arrive to move the
            // indicator, so it jumps to the page here.
            if (estadoScroll == ViewPager.SCROLL_STATE_IDLE) {
                // While dragging or settling, jumping here would snap the indicator to the target
                // before onPageScrolled has finished moving it there.
                selecionarAba(position, 0f);
            }

            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            estadoScroll = state;

            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
            carregarAbas();
        }
    }

    /**
     * The row of tabs. It draws the indicator line under the selected tab, sliding it towards the
     * next tab by the scroll offset.
     */
    private static class FaixaAbas extends LinearLayout {

        private static final int ESPESSURA_INDICADOR_DIPS = 3;

        private final Paint paintIndicador = new Paint();
        /**
         * Line height in pixels: 3 dp, e.g. 6 px at density 2.
         */
        private final int espessuraIndicador;
        /**
         * Starts as a single white, so the modulo in onDraw always has a non-zero length.
         */
        private int[] coresIndicador = {Color.WHITE};
        private int posicaoSelecionada;
        private float deslocamentoSelecao;

        FaixaAbas(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // A LinearLayout without a background skips onDraw by default; this turns drawing on
            // so the line appears.
            setWillNotDraw(false);
            espessuraIndicador = (int) (ESPESSURA_INDICADOR_DIPS * getResources().getDisplayMetrics().density);
        }

        void setCoresIndicador(int... cores) {
            // Null or empty input keeps the previous colours, so the array is never empty.
            if (cores != null && cores.length > 0) {
                coresIndicador = cores;
                invalidate();
            }
        }

        void moverIndicador(int posicao, float deslocamento) {
            posicaoSelecionada = posicao;
            deslocamentoSelecao = deslocamento;
            // Only stores the values; the line is repainted on the next draw pass.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // No line while the row is empty or while the stored position has no tab.
            if (getChildCount() == 0 || posicaoSelecionada >= getChildCount()) {
                return;
            }

            View abaSelecionada = getChildAt(posicaoSelecionada);
            int esquerda = abaSelecionada.getLeft();
            int direita = abaSelecionada.getRight();

            // Between two tabs the line spans proportionally from one to the other.
            if (deslocamentoSelecao > 0f && posicaoSelecionada < getChildCount() - 1) {
                View proximaAba = getChildAt(posicaoSelecionada + 1);
                // Linear blend of both edges: current tab 0 to 100, next tab 100 to 250, and
                // offset 0.4 give left 40 and right 160.
                esquerda = (int) (deslocamentoSelecao * proximaAba.getLeft() + (1f - deslocamentoSelecao) * esquerda);
                direita = (int) (deslocamentoSelecao * proximaAba.getRight() + (1f - deslocamentoSelecao) * direita);
            }

            // Colour by position modulo the palette: with two colours, position 3 takes the
            // second.
            paintIndicador.setColor(coresIndicador[posicaoSelecionada % coresIndicador.length]);
            // Spans the bottom espessuraIndicador pixels of the row, from getHeight minus the
            // thickness down to getHeight.
            canvas.drawRect(esquerda, getHeight() - espessuraIndicador, direita, getHeight(), paintIndicador);
        }
    }
}
