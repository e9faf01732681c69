/*
 * Handles purchase orders and the user's owned purchases through a UsuarioDa made in the
 * constructor, closing it after every call. Orders are read by situation text, fetched or deleted
 * by code, and moved to a new situation. After changes it asks the application to refresh its
 * lists of orders awaiting validation and awaiting payment. Both save methods stop early on a null
 * list: SalvarCompra returns a localized message, and an empty string means success.
 */
package com.velreno.aprovado.models.business;

import android.content.Context;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.models.da.UsuarioDa;
import com.velreno.aprovado.models.entities.PedidoCompra;

import java.util.ArrayList;

public class UsuarioBus {

    /* DATA ACCESS */
    UsuarioDa da = null;

    /* CONTEXTO DA APLICACAO */
    private Context context;

    public UsuarioBus(Context context) {
        this.context = context;
        this.da = new UsuarioDa(context);
    }

    /**
     * A null list returns the no-order message without touching storage or refreshing; an empty
     * but non-null list is still passed to the data layer.
     */
    public String SalvarCompra(ArrayList<PedidoCompra> listaPedidoCompra) {

        if (listaPedidoCompra == null) {
            return context.getString(R.string.mensagem_loja_sem_pedido);
        } else {

            this.da.SalvarCompra(listaPedidoCompra);
            this.da.close();
        }

        AprovadoAplicacao.getInstance().atualizarPedidosAguardandoValidacao();
        AprovadoAplicacao.getInstance().atualizarPedidosAguardandoPagamento();

        return "";

    }

    public ArrayList<PedidoCompra> ObterPedidosAguardandoValidacao() {

        // The situation text must match what is stored; this one selects orders awaiting
        // validation.
        ArrayList<PedidoCompra> listaPedidoCompra = this.da
                .ObterPedidosPorSituacao("AguardandoValidacao");

        this.da.close();

        return listaPedidoCompra;
    }

    public ArrayList<PedidoCompra> ObterPedidosAguardandoPagamento() {

        // Same lookup with the awaiting-payment situation text.
        ArrayList<PedidoCompra> listaPedidoCompra = this.da
                .ObterPedidosPorSituacao("AguardandoPagamento");

        this.da.close();

        return listaPedidoCompra;
    }

    public PedidoCompra ObterPedido(String codigo) {

        PedidoCompra pedidoCompra = this.da.ObterPedido(codigo);

        this.da.close();

        return pedidoCompra;
    }

    /**
     * Writes the new situation text for the order code, then refreshes both pending lists, since
     * an order can leave or enter either one.
     */
    public void AtualizarPedidoSituacao(String codigo, String situacao) {

        this.da.AtualizarPedidoSituacao(codigo, situacao);

        this.da.close();

        AprovadoAplicacao.getInstance().atualizarPedidosAguardandoValidacao();
        AprovadoAplicacao.getInstance().atualizarPedidosAguardandoPagamento();
    }

    /**
     * Refreshes only the awaiting-payment list, not the awaiting-validation one.
     */
    public void AtualizarPedidoSituacaoPendenteParaCancelado() {

        this.da.AtualizarPedidoSituacaoPendenteParaCancelado();

        this.da.close();

        AprovadoAplicacao.getInstance().atualizarPedidosAguardandoPagamento();
    }

    public void ExcluirPedido(String codigo) {

        this.da.ExcluirPedido(codigo);

        this.da.close();

        AprovadoAplicacao.getInstance().atualizarPedidosAguardandoValidacao();
        AprovadoAplicacao.getInstance().atualizarPedidosAguardandoPagamento();
    }

    /**
     * A null list returns without saving or refreshing; otherwise the purchase ids are stored and
     * both order lists refreshed.
     */
    public void SalvarComprasUsuario(ArrayList<String> listaGraficoIdUsuario) {

        if (listaGraficoIdUsuario == null) {
            return;
        } else {

            this.da.SalvarComprasUsuario(listaGraficoIdUsuario);
            this.da.close();
        }

        AprovadoAplicacao.getInstance().atualizarPedidosAguardandoValidacao();
        AprovadoAplicacao.getInstance().atualizarPedidosAguardandoPagamento();
    }

    /**
     * Returns the stored purchase ids as the data layer lists them.
     */
    public ArrayList<String> ObterComprasUsuario() {
        ArrayList<String> listaGrafico = this.da.ObterComprasUsuario();

        this.da.close();

        return listaGrafico;
    }

}
