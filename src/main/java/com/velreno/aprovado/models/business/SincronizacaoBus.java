/*
 * Passes synchronization work to SincronizacaoDa and closes it after each call. It collects local
 * records not yet synced and server ids, and it applies changes that come back from the server.
 * The two methods that apply server data also clear the application's cached listings. The update
 * path first loads the current server ids into a new IdsServidor, then passes them along with the
 * server data before a single close.
 */
package com.velreno.aprovado.models.business;

import android.content.Context;

import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.models.da.SincronizacaoDa;
import com.velreno.aprovado.service.ws.entities.IdsServidor;
import com.velreno.aprovado.service.ws.entities.ListarDadosAtualizadosRetorno;
import com.velreno.aprovado.service.ws.entities.Sincronizacao;
import com.velreno.aprovado.service.ws.entities.SincronizacaoRetorno;

public class SincronizacaoBus {

	/* DATA ACCESS */
	SincronizacaoDa da = null;

	/* PUBLIC METHODS */
	public SincronizacaoBus(Context context) {
		da = new SincronizacaoDa(context);
	}

	/**
	 * Lista apenas os objetos não sincronizados.
	 * 
	 * @param sincronizacao
	 * @return Sincronizacao
	 */
	public Sincronizacao ListarNaoSincronizadas(Sincronizacao sincronizacao) {

		// A null argument is replaced with an empty Sincronizacao, so the data layer always gets
		// an object; the result is whatever the data layer returns.
		Sincronizacao sincTemp = sincronizacao;

		if (sincTemp == null) {
			sincTemp = new Sincronizacao();
		}

		sincronizacao = da.ListarNaoSincronizadas(sincTemp);
		da.close();

		return sincronizacao;
	}

	/**
	 * The value the data layer returns is discarded, so callers see only changes made to the
	 * passed object.
	 */
	public void ListarIdsServidor(IdsServidor idsServidor) {
		da.ListarIdsServidor(idsServidor);
		da.close();
	}

	public void AplicarAlteracoesServidor(IdsServidor idsServidor,
			SincronizacaoRetorno sincRetorno) {
		da.AplicarAlteracoesServidor(idsServidor, sincRetorno);
		da.close();

		AprovadoAplicacao.getInstance().limparListagens();
	}

	public void AtualizarDadosJaSincronizadosVindosServidor(
			ListarDadosAtualizadosRetorno sincRetorno) {
		IdsServidor idsServidor = new IdsServidor();
		idsServidor = da.ListarIdsServidor(idsServidor);

		da.AtualizarDadosJaSincronizadosVindosServidor(idsServidor,
				sincRetorno);
		da.close();

		AprovadoAplicacao.getInstance().limparListagens();
	}

}
