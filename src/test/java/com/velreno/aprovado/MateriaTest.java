/*
 * Covers the subject screens through the UI: listing, creating with a colour and named contents,
 * editing and removing contents, and deleting a subject or only its history. It also checks that
 * blank and duplicate names are refused. Every test starts logged in, keeps the launcher in inicio
 * and reaches the subject list from the drawer. Helpers find dialogs, rows and list items by name,
 * and results are checked both on screen and by reading MateriaBus. Some tests seed activities, a
 * running activity or a due review through the business classes. They check that deleting a
 * subject removes those, and that a running activity blocks the deletion.
 */
package com.velreno.aprovado;

import static com.velreno.aprovado.Apoio.dialogo;
import static com.velreno.aprovado.Apoio.mensagem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.controllers.MateriaCadastrarEditar;
import com.velreno.aprovado.controllers.MateriaListar;
import com.velreno.aprovado.models.business.AtividadeBus;
import com.velreno.aprovado.models.business.MateriaBus;
import com.velreno.aprovado.models.business.RevisaoBus;
import com.velreno.aprovado.models.entities.Atividade;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.Duracao;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.Revisao;
import com.velreno.aprovado.models.entities.RevisaoAgendadaData;
import com.velreno.aprovado.service.RevisaoNotificacaoEnviandoBroadcastReceiver;
import java.util.ArrayList;
import java.util.Calendar;
import libs.numberpicker.NumberPicker;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Subjects and their contents: list, register, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class MateriaTest {

    /**
     * Launcher opened in antes. The drawer helpers and the MateriaBus calls use it as context, and
     * excluirMateriaApagaSuasRevisoes replaces it after reopening the app.
     */
    private AprovadoInicio inicio;

    @Before
    public void antes() throws Exception {
        Apoio.novoProcesso();
        inicio = Apoio.abrirAppLogado("ana@exemplo.com");
    }

    @After
    public void depois() throws Exception {
        Apoio.terminar();
    }

    private MateriaListar abrirLista() throws Exception {
        inicio.selecionarItemMenu(R.id.nav_materias);
        Apoio.esperar();
        MateriaListar lista = Apoio.abrirProxima(inicio);
        // The list loads asynchronously behind lyCarregando; waiting until it is GONE keeps
        // callers from reading an empty or half-filled adapter.
        Apoio.esperarAte(() -> lista.findViewById(R.id.lyCarregando).getVisibility() == View.GONE);
        return lista;
    }

    private static ListView lista(Activity a) {
        // The subject ListView; its adapter items are Materia objects.
        return a.findViewById(R.id.lista);
    }

    /** The content dialog's own buttons: name typed, then Salvar (positive) or Cancelar/Excluir (negative). */
    private static void dialogoConteudo(MateriaCadastrarEditar tela, String nome, int botao) {
        // The dialog is found by its title string conteudo_adicionar, which the tests use both
        // when adding and when editing a content.
        AlertDialog d = (AlertDialog) dialogo(tela, tela.getString(R.string.conteudo_adicionar));
        // A null name leaves the field untouched, as when the dialog is only used to delete.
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
        // A RecyclerView gets no layout pass on its own here. It is measured 1000 pixels wide with
        // unbounded height and laid out at that height so that every row exists; without this
        // getChildCount is zero and no row is found.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        rv.layout(0, 0, 1000, rv.getMeasuredHeight());
        for (int i = 0; i < rv.getChildCount(); i++) {
            View linha = rv.getChildAt(i);
            if (nome.equals(((TextView) linha.findViewById(R.id.titulo)).getText().toString())) {
                linha.performClick();
                return;
            }
        }
        // Reached when no row has that title, so a failed rename or deletion is reported with the
        // name that is missing.
        throw new AssertionError("conteúdo não listado: " + nome);
    }

    /** The latest alert's positive button (Excluir), as the user confirms. */
    private static void confirmar() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits so the confirmed action has taken effect before the next assertion.
        Apoio.esperar();
    }

    private Materia materiaPorNome(String nome) {
        // Reads storage through MateriaBus on each call, not the list on screen, so it sees what
        // was really saved. The match is exact and case-sensitive, and an absent name gives null.
        for (Materia m : new MateriaBus(inicio).Listar()) {
            if (m.getNome().equals(nome)) return m;
        }
        return null;
    }

    @Test
    public void cadastraEditaExcluiMateriaComConteudos() throws Exception {
        MateriaListar listar = abrirLista();
        // A fresh user has no subjects, so the empty-list message shows.
        assertEquals(View.VISIBLE, listar.findViewById(R.id.svListaVazia).getVisibility());

        // first subject, with two contents
        MateriaCadastrarEditar tela = novaMateria(listar);
        ((AutoCompleteTextView) tela.findViewById(R.id.acMateria)).setText("Direito Constitucional");
        // Picks the blue swatch; the saved colour is checked further down.
        tela.findViewById(R.id.tvCorAzul).performClick();
        adicionarConteudo(tela, "Direitos fundamentais");
        adicionarConteudo(tela, "Organização do Estado");
        // Once contents exist, the no-contents label is hidden.
        assertEquals(View.GONE, tela.findViewById(R.id.lblConteudosVazio).getVisibility());
        tela.findViewById(R.id.btnSalvar).performClick();
        // A successful save finishes the form at once; going back returns the list, which then
        // reloads.
        assertTrue(tela.isFinishing());
        listar = (MateriaListar) Apoio.voltar();
        Apoio.esperar();

        // second subject, no contents
        tela = novaMateria(listar);
        ((AutoCompleteTextView) tela.findViewById(R.id.acMateria)).setText("Português");
        tela.findViewById(R.id.btnSalvar).performClick();
        assertTrue(tela.isFinishing());
        listar = (MateriaListar) Apoio.voltar();
        Apoio.esperar();

        assertEquals(2, lista(listar).getAdapter().getCount());
        Materia dc = materiaPorNome("Direito Constitucional");
        // The stored colour is the resource colour without its alpha byte, as upper-case #RRGGBB.
        // Masking with 0xFFFFFF drops the top byte, so an opaque 0xFF3366CC would be stored as
        // #3366CC.
        assertEquals(String.format("#%06X", 0xFFFFFF & listar.getResources().getColor(R.color.cor_azul)), dc.getCor());
        assertEquals(2, dc.getConteudos().size());

        // edit: rename, rename one content, remove the other
        tela = abrir(listar, "Direito Constitucional");
        assertEquals("Direito Constitucional", ((AutoCompleteTextView) tela.findViewById(R.id.acMateria)).getText().toString());
        // Tapping a content reopens the content dialog filled in. Its positive button saves the
        // new name, and its negative button deletes after the confirmation answered by confirmar.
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
        // Only the renamed content is left, carrying its new name.
        assertEquals(1, editada.getConteudos().size());
        assertEquals("Direitos e garantias", editada.getConteudos().get(0).getNome());

        // delete it
        tela = abrir(listar, "Direito Constitucional I");
        // Deleting the subject asks for confirmation first and finishes the form once it is
        // confirmed.
        tela.findViewById(R.id.lknExcluirMateria).performClick();
        confirmar();
        assertTrue(tela.isFinishing());
        listar = (MateriaListar) Apoio.voltar();
        Apoio.esperar();
        // One subject remains, and it is the one that was not deleted.
        assertEquals(1, lista(listar).getAdapter().getCount());
        assertEquals("Português", ((Materia) lista(listar).getAdapter().getItem(0)).getNome());
        assertNull(materiaPorNome("Direito Constitucional I"));
    }

    private MateriaCadastrarEditar novaMateria(MateriaListar listar) throws Exception {
        // The floating button opens an empty form for a new subject.
        listar.findViewById(R.id.fabNovo).performClick();
        return Apoio.abrirProxima(listar);
    }

    @Test
    public void nomeVazioOuRepetidoNaoSalva() throws Exception {
        MateriaListar listar = abrirLista();
        MateriaCadastrarEditar tela = novaMateria(listar);
        AutoCompleteTextView nome = tela.findViewById(R.id.acMateria);

        // subject without a name: the field says so, nothing is saved
        nome.setText("   ");
        // A name of only spaces counts as empty. The field gets the required-name error, and the
        // form stays open.
        tela.findViewById(R.id.btnSalvar).performClick();
        assertEquals(tela.getString(R.string.mensagem_materia_nome_obrigatorio), String.valueOf(nome.getError()));
        assertTrue(!tela.isFinishing());

        // content without a name: an alert, then the content dialog again
        adicionarConteudo(tela, "");
        assertEquals(tela.getString(R.string.mensagem_conteudo_nome_obrigatorio), mensagem());
        confirmar();
        // The content dialog fragment is looked up by the same title string used as its tag.
        DialogFragment df = (DialogFragment) tela.getSupportFragmentManager()
                .findFragmentByTag(tela.getString(R.string.conteudo_adicionar));
        assertTrue(df.getDialog().isShowing());
        dialogoConteudo(tela, "Sintaxe", DialogInterface.BUTTON_POSITIVE);

        // the same content twice (case aside): refused
        adicionarConteudo(tela, "SINTAXE");
        // The comparison ignores case: SINTAXE matches Sintaxe, so the list still holds one
        // content.
        assertEquals(tela.getString(R.string.mensagem_conteudo_nome_jaexiste), mensagem());
        assertEquals(1, ((RecyclerView) tela.findViewById(R.id.listaConteudos)).getAdapter().getItemCount());

        nome.setText("Português");
        tela.findViewById(R.id.btnSalvar).performClick();
        assertTrue(tela.isFinishing());
        listar = (MateriaListar) Apoio.voltar();

        // a second subject of the same name (case aside): refused with a message
        tela = novaMateria(listar);
        ((AutoCompleteTextView) tela.findViewById(R.id.acMateria)).setText("português");
        tela.findViewById(R.id.btnSalvar).performClick();
        // A second subject whose name differs only in case is refused with a message, the form
        // stays open, and storage still holds one subject.
        assertEquals(tela.getString(R.string.mensagem_materia_nome_jaexiste), mensagem());
        assertTrue(!tela.isFinishing());
        assertEquals(1, new MateriaBus(tela).Listar().size());
    }

    @Test
    public void excluirMateriaOuSeuHistoricoApagaAsAtividades() throws Exception {
        // the user's data, made with the app's business classes: two subjects studied today
        Materia mat = new Materia("Matemática", "#3366CC");
        Materia his = new Materia("História", "#CC3333");
        // The business calls answer with an empty string when they succeed, so each is asserted
        // against it.
        assertEquals("", new MateriaBus(inicio).Novo(mat));
        assertEquals("", new MateriaBus(inicio).Novo(his));
        // Matemática gets 60 minutes today and História 30.
        assertEquals("", new AtividadeBus(inicio).Novo(atividade(mat, 60)));
        assertEquals("", new AtividadeBus(inicio).Novo(atividade(his, 30)));

        MateriaListar listar = abrirLista();
        // História: its history deleted, the subject stays
        MateriaCadastrarEditar tela = abrir(listar, "História");
        // Deleting the history asks for confirmation and then finishes the form.
        tela.findViewById(R.id.lknExcluirHistorico).performClick();
        confirmar();
        assertTrue(tela.isFinishing());
        listar = (MateriaListar) Apoio.voltar();
        Apoio.esperar();
        // História's total drops to 0 while Matemática keeps its 60 minutes: 60 × 60 000 = 3 600
        // 000 ms.
        assertEquals(0, materiaPorNome("História").getDuracaoTotalMilisegundos());
        assertEquals(3_600_000, materiaPorNome("Matemática").getDuracaoTotalMilisegundos());

        // Matemática while an activity of it runs: refused
        Atividade emExecucao = atividade(materiaPorNome("Matemática"), 0);
        // An activity of Matemática is marked active and registered as the app's running activity,
        // so deleting the subject is refused with its message and the form stays open.
        emExecucao.setIsAtiva(true);
        AprovadoAplicacao.getInstance().setAtividadeAtiva(emExecucao, inicio);
        tela = abrir(listar, "Matemática");
        tela.findViewById(R.id.lknExcluirMateria).performClick();
        confirmar();
        assertEquals(tela.getString(R.string.mensagem_materia_possui_atividade_execucao), mensagem());
        assertTrue(!tela.isFinishing());
        // Clearing the running activity lets the same open form delete on the next try.
        AprovadoAplicacao.getInstance().setAtividadeAtiva(null, inicio);

        // then deleted with its activities
        tela.findViewById(R.id.lknExcluirMateria).performClick();
        confirmar();
        assertTrue(tela.isFinishing());
        Apoio.voltar();
        assertNull(materiaPorNome("Matemática"));
        // no study time is left: the home page's last-7-days card is empty
        Apoio.voltar();
        inicio.selecionarItemMenu(R.id.nav_inicio);
        Apoio.esperar();
        // With every activity gone, the home page shows its no-recent-activity view.
        assertEquals(View.VISIBLE, inicio.findViewById(R.id.rvSemAtividadeRecente).getVisibility());
    }

    @Test
    public void materiaDeAtividadeLancadaAMaoPodeSerExcluida() throws Exception {
        // The subject must exist before the form can pick it by name.
        assertEquals("", new MateriaBus(inicio).Novo(new Materia("Matemática", "#3366CC")));
        // the new-activity form, manual entry, saved
        inicio.selecionarItemMenu(R.id.nav_iniciar_atividade);
        Activity form = Apoio.abrirProxima(inicio);
        // Manual entry enables the duration button used below.
        form.findViewById(R.id.rbManual).performClick();
        Apoio.digitar(form, R.id.acMateria, "Matemática");
        form.findViewById(R.id.btnDuracao).performClick();
        // The duration picker is a dialog tagged duracaoPicker; setting the hour wheel to 1 gives
        // a one-hour activity.
        Dialog duracao = dialogo((FragmentActivity) form, "duracaoPicker");
        ((NumberPicker) duracao.findViewById(R.id.npHora)).setValue(1);
        ((AlertDialog) duracao).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.findViewById(R.id.btnSalvar).performClick();
        Apoio.esperar();
        assertTrue(form.isFinishing());
        Apoio.abrirProxima(form).finish(); // the history
        Apoio.voltar();
        // Two backs return past the form screens to inicio.
        Apoio.voltar();

        // nothing runs: the subject is deleted
        MateriaCadastrarEditar tela = abrir(abrirLista(), "Matemática");
        tela.findViewById(R.id.lknExcluirMateria).performClick();
        confirmar();
        assertTrue(tela.isFinishing());
        // A manually entered activity does not block deleting its subject.
        assertNull(materiaPorNome("Matemática"));
    }

    private static Atividade atividade(Materia m, int minutos) {
        Atividade a = new Atividade();
        a.setMateria(m);
        a.setDataHoraInicio(new DataCalendario(Calendar.getInstance()).inicio());
        // Duration is minutes × 60 000 ms, so 60 gives 3 600 000 and 0 gives an empty duration.
        a.setDuracao(new Duracao(minutos * 60_000L));
        return a;
    }

    private MateriaCadastrarEditar abrir(MateriaListar listar, String nome) throws Exception {
        ListView lv = lista(listar);
        int pos = 0;
        while (!((Materia) lv.getAdapter().getItem(pos)).getNome().equals(nome)) pos++;
        // performItemClick with a null view still fires the list's item listener for that
        // position.
        lv.performItemClick(null, pos, 0);
        return Apoio.abrirProxima(listar);
    }

    @Test
    public void excluirMateriaApagaSuasRevisoes() throws Exception {
        // with the reviews package (granted, then brought by the app's start), a review of Matemática due today
        inicio = Apoio.reabrirComProduto("ana@exemplo.com", AprovadoConfiguracao.PRODUTO_REVISAO_ESTUDOS);
        Materia mat = new Materia("Matemática", "#3366CC");
        assertEquals("", new MateriaBus(inicio).Novo(mat));
        Revisao r = new Revisao();
        r.setMateria(mat);
        DataCalendario hoje = new DataCalendario(Calendar.getInstance());
        // The activity date is yesterday and the one scheduled date is today and pending, so this
        // counts among today's reviews.
        r.setDataAtividade(hoje.addDays(-1));
        ArrayList<RevisaoAgendadaData> datas = new ArrayList<>();
        datas.add(new RevisaoAgendadaData(hoje, 1, 1, AprovadoConfiguracao.REVISAO_TIPO_PERIODICA,
                AprovadoConfiguracao.REVISAO_SITUACAO_PENDENTE, inicio));
        r.setRevisoesAgendadas(datas);
        // Saving the Revisao must succeed, giving an empty string.
        assertEquals("", new RevisaoBus(inicio).Salvar(r));
        inicio.selecionarItemMenu(R.id.nav_inicio);
        // Home shows today's count in the rbRevisaoHoje label; polling for Hoje (1) waits for the
        // asynchronous load.
        Apoio.esperarAte(() -> "Hoje (1)".equals(((TextView) inicio.findViewById(R.id.rbRevisaoHoje)).getText().toString()));
        // Before deletion, the reminder posts a notification for the due review.
        assertTrue(lembreteDeRevisao());

        MateriaListar listar = abrirLista();
        MateriaCadastrarEditar tela = abrir(listar, "Matemática");
        // With the reviews package owned, the form shows its review section.
        assertEquals(View.VISIBLE, tela.findViewById(R.id.rlRevisao).getVisibility());
        tela.findViewById(R.id.lknExcluirMateria).performClick();
        confirmar();
        assertTrue(tela.isFinishing());
        Apoio.voltar();
        Apoio.voltar();
        inicio.selecionarItemMenu(R.id.nav_inicio);
        // After deletion the count drops to Hoje (0) and the reminder posts nothing, so the
        // subject's reviews were removed with it.
        Apoio.esperarAte(() -> "Hoje (0)".equals(((TextView) inicio.findViewById(R.id.rbRevisaoHoje)).getText().toString()));
        assertFalse(lembreteDeRevisao());
    }

    /** The daily review reminder goes off (its alarm's broadcast): is a notification posted? */
    private boolean lembreteDeRevisao() {
        // Granting POST_NOTIFICATIONS rules out a missing permission as the reason nothing gets
        // posted.
        shadowOf(inicio.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager nm = (NotificationManager) inicio.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first means any notification counted below came from this call.
        nm.cancelAll();
        // The intent carries the reminder id as its IdRevisaoManager extra.
        Intent alarme = new Intent(inicio, RevisaoNotificacaoEnviandoBroadcastReceiver.class)
                .putExtra("IdRevisaoManager", AprovadoAplicacao.NOTIFICACAO_REVISAO_ID);
        // onReceive is called directly on a new receiver, so nothing waits on a real alarm.
        new RevisaoNotificacaoEnviandoBroadcastReceiver().onReceive(inicio, alarme);
        return shadowOf(nm).size() > 0;
    }
}
