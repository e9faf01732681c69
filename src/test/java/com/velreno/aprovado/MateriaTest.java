package com.velreno.aprovado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.velreno.aprovado.controllers.MateriaCadastrarEditar;
import com.velreno.aprovado.controllers.MateriaListar;
import com.velreno.aprovado.models.business.MateriaBus;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.Materia;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Subjects and their contents: list, register, edit, delete (issue 13, job 1). */
@RunWith(RobolectricTestRunner.class)
public class MateriaTest {

    private AprovadoInicio inicio;

    @Before
    public void antes() throws Exception {
        Apoio.novoProcesso();
        inicio = Apoio.abrirAppLogado("ana@exemplo.com");
    }

    private MateriaListar abrirLista() throws Exception {
        inicio.selecionarItemMenu(R.id.nav_materias);
        Apoio.esperar();
        MateriaListar lista = Apoio.abrirProxima(inicio);
        Apoio.esperarAte(() -> lista.findViewById(R.id.lyCarregando).getVisibility() == View.GONE);
        return lista;
    }

    private static ListView lista(Activity a) {
        return a.findViewById(R.id.lista);
    }

    /** The content dialog's own buttons: name typed, then Salvar (positive) or Cancelar/Excluir (negative). */
    private static void dialogoConteudo(MateriaCadastrarEditar tela, String nome, int botao) {
        Apoio.esperar();
        DialogFragment df = (DialogFragment) tela.getSupportFragmentManager()
                .findFragmentByTag(tela.getString(R.string.conteudo_adicionar));
        AlertDialog d = (AlertDialog) df.getDialog();
        if (nome != null) ((EditText) d.findViewById(R.id.txtNome)).setText(nome);
        d.getButton(botao).performClick();
        Apoio.esperar();
    }

    private static void adicionarConteudo(MateriaCadastrarEditar tela, String nome) {
        tela.findViewById(R.id.lknAdicionarConteudo).performClick();
        dialogoConteudo(tela, nome, DialogInterface.BUTTON_POSITIVE);
    }

    /** Clicks the content row showing this name (the list of contents in the form). */
    private static void clicarConteudo(MateriaCadastrarEditar tela, String nome) {
        RecyclerView rv = tela.findViewById(R.id.listaConteudos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        rv.layout(0, 0, 1000, rv.getMeasuredHeight());
        for (int i = 0; i < rv.getChildCount(); i++) {
            View linha = rv.getChildAt(i);
            if (nome.equals(((TextView) linha.findViewById(R.id.titulo)).getText().toString())) {
                linha.performClick();
                return;
            }
        }
        throw new AssertionError("conteúdo não listado: " + nome);
    }

    /** The latest alert's positive button (Excluir), as the user confirms. */
    private static void confirmar() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Apoio.esperar();
    }

    private static Materia materiaPorNome(String nome) {
        for (Materia m : new MateriaBus(org.robolectric.RuntimeEnvironment.getApplication()).Listar()) {
            if (m.getNome().equals(nome)) return m;
        }
        return null;
    }

    @Test
    public void cadastraEditaExcluiMateriaComConteudos() throws Exception {
        MateriaListar listar = abrirLista();
        assertEquals(View.VISIBLE, listar.findViewById(R.id.svListaVazia).getVisibility());

        // first subject, with two contents
        listar.findViewById(R.id.fabNovo).performClick();
        MateriaCadastrarEditar tela = Apoio.abrirProxima(listar);
        ((AutoCompleteTextView) tela.findViewById(R.id.acMateria)).setText("Direito Constitucional");
        tela.findViewById(R.id.tvCorAzul).performClick();
        adicionarConteudo(tela, "Direitos fundamentais");
        adicionarConteudo(tela, "Organização do Estado");
        assertEquals(View.GONE, tela.findViewById(R.id.lblConteudosVazio).getVisibility());
        tela.findViewById(R.id.btnSalvar).performClick();
        assertTrue(tela.isFinishing());
        listar = (MateriaListar) Apoio.voltar();
        Apoio.esperar();

        // second subject, no contents
        listar.findViewById(R.id.fabNovo).performClick();
        tela = Apoio.abrirProxima(listar);
        ((AutoCompleteTextView) tela.findViewById(R.id.acMateria)).setText("Português");
        tela.findViewById(R.id.btnSalvar).performClick();
        assertTrue(tela.isFinishing());
        listar = (MateriaListar) Apoio.voltar();
        Apoio.esperar();

        assertEquals(2, lista(listar).getAdapter().getCount());
        Materia dc = materiaPorNome("Direito Constitucional");
        assertEquals(String.format("#%06X", 0xFFFFFF & listar.getResources().getColor(R.color.cor_azul)), dc.getCor());
        assertEquals(2, dc.getConteudos().size());

        // edit: rename, rename one content, remove the other
        int pos = 0;
        while (!((Materia) lista(listar).getAdapter().getItem(pos)).getNome().equals("Direito Constitucional")) pos++;
        lista(listar).performItemClick(null, pos, 0);
        tela = Apoio.abrirProxima(listar);
        assertEquals("Direito Constitucional", ((AutoCompleteTextView) tela.findViewById(R.id.acMateria)).getText().toString());
        clicarConteudo(tela, "Direitos fundamentais");
        dialogoConteudo(tela, "Direitos e garantias", DialogInterface.BUTTON_POSITIVE);
        clicarConteudo(tela, "Organização do Estado");
        dialogoConteudo(tela, null, DialogInterface.BUTTON_NEGATIVE); // Excluir
        confirmar();
        ((AutoCompleteTextView) tela.findViewById(R.id.acMateria)).setText("Direito Constitucional I");
        tela.findViewById(R.id.btnSalvar).performClick();
        assertTrue(tela.isFinishing());
        listar = (MateriaListar) Apoio.voltar();
        Apoio.esperar();

        Materia editada = materiaPorNome("Direito Constitucional I");
        assertNotNull(editada);
        assertEquals(1, editada.getConteudos().size());
        assertEquals("Direitos e garantias", editada.getConteudos().get(0).getNome());

        // delete it
        pos = 0;
        while (!((Materia) lista(listar).getAdapter().getItem(pos)).getNome().equals("Direito Constitucional I")) pos++;
        lista(listar).performItemClick(null, pos, 0);
        tela = Apoio.abrirProxima(listar);
        tela.findViewById(R.id.lknExcluirMateria).performClick();
        confirmar();
        assertTrue(tela.isFinishing());
        listar = (MateriaListar) Apoio.voltar();
        Apoio.esperar();
        assertEquals(1, lista(listar).getAdapter().getCount());
        assertEquals("Português", ((Materia) lista(listar).getAdapter().getItem(0)).getNome());
        assertNull(materiaPorNome("Direito Constitucional I"));
    }
}
