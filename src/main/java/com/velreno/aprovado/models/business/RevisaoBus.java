/*
 * Manages review schedules: it checks and stores reviews, deletes, skips and completes them, and
 * builds the grouped lists shown to the user. All storage work goes through the single RevisaoDa
 * made in the constructor, and each method closes it after its calls. Methods that change reviews
 * set the static AprovadoAplicacao.sincronizacaoNecessaria flag. Skipping and completing also set
 * isNecessarioAtualizarRevisoes. Listing fetches flat items, or placeholder items in
 * ListarBloqueado, and then groups them. Period type 7 gives the today/overdue split; any other
 * type groups by date.
 */
package com.velreno.aprovado.models.business;

import android.content.Context;
import android.text.format.DateFormat;

import com.velreno.aprovado.R;
import com.velreno.aprovado.aplicacao.AprovadoAplicacao;
import com.velreno.aprovado.aplicacao.AprovadoConfiguracao;
import com.velreno.aprovado.models.da.RevisaoDa;
import com.velreno.aprovado.models.entities.Conteudo;
import com.velreno.aprovado.models.entities.DataCalendario;
import com.velreno.aprovado.models.entities.ListaFiltroRevisao;
import com.velreno.aprovado.models.entities.Materia;
import com.velreno.aprovado.models.entities.Revisao;
import com.velreno.aprovado.models.entities.RevisaoAgendadaCategoriaLista;
import com.velreno.aprovado.models.entities.RevisaoAgendadaData;
import com.velreno.aprovado.models.entities.RevisaoAgendadaItemLista;

import java.util.ArrayList;
import java.util.Calendar;

public class RevisaoBus {
	
	/* DATA ACCESS */
	RevisaoDa da = null;
	
	/* CONTEXTO DA APLICACAO */
	private Context context;
	
	/**
	 * Keeps the context for string resources and for the subject lookup in ListarBloqueado, and
	 * creates the data access object that every method shares.
	 */
	public RevisaoBus(Context context) {
		this.context = context;
		this.da = new RevisaoDa(context);
	}
	
	/**
	 * Returns a localized error message when validation fails and an empty string on success, so
	 * callers treat an empty result as success.
	 */
	public String Salvar(Revisao revisao) {
		// VALIDACAO DE INFORMACOES
		if (revisao == null || revisao.getMateria() == null || (revisao.getMateria().getId() == 0L && (revisao.getMateria().getNome() == null || revisao.getMateria().getNome().length() == 0))) {
			// A subject is required: either an existing one (id other than 0) or a new one with a
			// name; a subject with id 0 and a null or empty name is rejected.
			return context.getString(R.string.mensagem_revisao_materia_obrigatoria);
		} else if (revisao.getTipoRevisao().equals(AprovadoConfiguracao.REVISAO_TIPO_PERIODICA) && (revisao.getDiasDefinidos() == null || revisao.getDiasDefinidos().size() == 0)) {
			// Periodic reviews also need at least one defined day, so an empty or null day list is
			// rejected for that type.
			return context.getString(R.string.mensagem_revisao_dias_obrigatorio);
		}
		else {
			// GRAVA REVISAO
			
			if (revisao.getConteudo() == null) {
				// Ensures the data layer always receives a Conteudo object, even when no content
				// was chosen.
				revisao.setConteudo(new Conteudo());
			}
			
			if (revisao != null) {
				// Only reviews with id 0 are inserted; for any other id nothing is written here,
				// but the flags below are still set and an empty string returned.
				if (revisao.getId() == 0) {
					da.Novo(revisao);
					da.close();	
				} 
				
				AprovadoAplicacao.getInstance();
				// Marks local data as changed for synchronization and clears the application's
				// cached listings.
				AprovadoAplicacao.sincronizacaoNecessaria = true;
				AprovadoAplicacao.getInstance().limparListagens();
			}
			
			return "";
		}
		
	}
	
	/**
	 * Deletes one review by id and flags that a sync is needed; always returns an empty string.
	 */
	public String Excluir(long id) {

		da.Excluir(id);
		da.close();

		AprovadoAplicacao.getInstance();
		AprovadoAplicacao.sincronizacaoNecessaria = true;

		return "";

	}

	/**
	 * Removes every review of the given subject through the data layer and flags a sync; always
	 * returns an empty string.
	 */
	public String ExcluirRevisaoPorMateriaCompleto(long idMateria) {

		da.ExcluirRevisaoPorMateriaCompleto(idMateria);
		da.close();

		AprovadoAplicacao.getInstance();
		AprovadoAplicacao.sincronizacaoNecessaria = true;

		return "";

	}

	/**
	 * Returns the flat item list exactly as the data layer builds it; the boolean is passed
	 * through unchanged.
	 */
	public ArrayList<RevisaoAgendadaItemLista> Listar(ListaFiltroRevisao listaFiltro, Boolean isNecessarioObterInformacoesConteudoRevisao) {
		
		ArrayList<RevisaoAgendadaItemLista> listaRevisaoAgendadaItemLista = this.da.Listar(listaFiltro, isNecessarioObterInformacoesConteudoRevisao);
		da.close();
		
		return listaRevisaoAgendadaItemLista;
	}

	/**
	 * Builds `quantidade` placeholder items from the first one or two subjects instead of reading
	 * stored reviews; with no subjects, or a null subject list, it returns an empty list.
	 */
	public ArrayList<RevisaoAgendadaItemLista> ListarBloqueado(int quantidade) {

		MateriaBus materiaBus = new MateriaBus(context);
		ArrayList<Materia> listaMateria = materiaBus.Listar();
		ArrayList<RevisaoAgendadaItemLista> listaRevisaoAgendadaItemLista = new ArrayList<RevisaoAgendadaItemLista>();

		if (listaMateria != null) {

			Materia primeiraMateria = null;
			Materia segundaMateria = null;

			if (listaMateria.size() > 0) {
				primeiraMateria = listaMateria.get(0);
			}

			if (listaMateria.size() > 1) {
				segundaMateria = listaMateria.get(1);
			}

			if (primeiraMateria != null) {

				// Items alternate by id: odd ids are periodic on the first subject, with its first
				// content when it has one, and even ids are weekly on the second subject, or the
				// first when only one exists. For quantidade 3: id 1 periodic/first, id 2
				// weekly/second, id 3 periodic/first.
				for (int i = 0; i < quantidade; i++) {

					int id = i + 1;

					RevisaoAgendadaItemLista revisaoAgendadaItemLista = new RevisaoAgendadaItemLista();
					revisaoAgendadaItemLista.setId(id);
					// Every placeholder is dated now, so grouping puts them all in one date group,
					// or in the today group.
					revisaoAgendadaItemLista.setData(new DataCalendario(Calendar.getInstance()));
					revisaoAgendadaItemLista.setSequencia(id);
					revisaoAgendadaItemLista.setDiaDefinido(1, context);

					if (id % 2 == 0) {
						revisaoAgendadaItemLista.setTipoRevisao(AprovadoConfiguracao.REVISAO_TIPO_SEMANAL);

						if (segundaMateria != null) {
							revisaoAgendadaItemLista.setMateria(segundaMateria);
						} else {
							revisaoAgendadaItemLista.setMateria(primeiraMateria);
						}

					} else {
						revisaoAgendadaItemLista
								.setTipoRevisao(AprovadoConfiguracao.REVISAO_TIPO_PERIODICA);

						revisaoAgendadaItemLista.setMateria(primeiraMateria);

						if (primeiraMateria.getConteudos() != null && primeiraMateria.getConteudos().size() > 0)
							revisaoAgendadaItemLista.setConteudo((Conteudo) primeiraMateria.getConteudos().get(0));
					}

					listaRevisaoAgendadaItemLista.add(revisaoAgendadaItemLista);

				}

			}

		}

		da.close();

		return listaRevisaoAgendadaItemLista;
	}

	/**
	 * Same grouping as Listar(filtro), but over three placeholder items from ListarBloqueado(3)
	 * rather than stored reviews.
	 */
	public ArrayList<RevisaoAgendadaCategoriaLista> ListarBloqueado(ListaFiltroRevisao listaFiltro) {

		ArrayList<RevisaoAgendadaCategoriaLista> listaRevisaoAgendadaCategoria = new ArrayList<RevisaoAgendadaCategoriaLista>();

		ArrayList<RevisaoAgendadaItemLista> listaRevisaoAgendadaItemLista = this.ListarBloqueado(3);

		if (listaFiltro.getPeriodoTipo() != 7) {
			listaRevisaoAgendadaCategoria = agruparCategoriasPorData(listaRevisaoAgendadaItemLista);
		} else {
			listaRevisaoAgendadaCategoria = agruparCategoriasPorAtrasadas(listaRevisaoAgendadaItemLista);
		}

		return listaRevisaoAgendadaCategoria;
	}

	public ArrayList<RevisaoAgendadaCategoriaLista> Listar(ListaFiltroRevisao listaFiltro) {
		
		ArrayList<RevisaoAgendadaCategoriaLista> listaRevisaoAgendadaCategoria = new ArrayList<RevisaoAgendadaCategoriaLista>();
		ArrayList<RevisaoAgendadaItemLista> listaRevisaoAgendadaItemLista = this.Listar(listaFiltro, true);
		
		// Period type 7 splits items into today and overdue; every other value groups them by
		// date.
		if (listaFiltro.getPeriodoTipo() != 7) {
			listaRevisaoAgendadaCategoria = agruparCategoriasPorData(listaRevisaoAgendadaItemLista);
		} else {
			listaRevisaoAgendadaCategoria = agruparCategoriasPorAtrasadas(listaRevisaoAgendadaItemLista);
		}
		
		return listaRevisaoAgendadaCategoria;
	}
	
	/* PRIVATE METODS */

	private ArrayList<RevisaoAgendadaCategoriaLista> agruparCategoriasPorData(ArrayList<RevisaoAgendadaItemLista> listaRevisaoAgendadaItemLista) {

		ArrayList<RevisaoAgendadaCategoriaLista> listaRevisaoAgendadaCategoria = new ArrayList<RevisaoAgendadaCategoriaLista>();

		if (listaRevisaoAgendadaItemLista != null) {

			AprovadoConfiguracao configuracao = AprovadoConfiguracao.getInstance();

			String formatoData = (String) configuracao.FORMATO_DATA;
			String dataInicio = "";
			int categoriaIndex = 0;

			for (int i = 0; i < listaRevisaoAgendadaItemLista.size(); i++) {

				RevisaoAgendadaItemLista revisaoAgendadaItemLista = listaRevisaoAgendadaItemLista.get(i);
				String dataTexto = revisaoAgendadaItemLista.getDataTexto(formatoData);

				if (!dataTexto.equals(dataInicio)) {
					RevisaoAgendadaCategoriaLista revisaoAgendadaCategoria = new RevisaoAgendadaCategoriaLista();
					ArrayList<RevisaoAgendadaItemLista> itens = new ArrayList<RevisaoAgendadaItemLista>();
					itens.add(revisaoAgendadaItemLista);

					revisaoAgendadaCategoria.setDataInicio(revisaoAgendadaItemLista.getData());
					revisaoAgendadaCategoria.setItens(itens);

					// Remembers the index of the group just added; the items that follow with the
					// same date are appended to it.
					categoriaIndex = listaRevisaoAgendadaCategoria.size();
					listaRevisaoAgendadaCategoria.add(revisaoAgendadaCategoria);
				} else {
					if (categoriaIndex < listaRevisaoAgendadaCategoria.size()) {
						RevisaoAgendadaCategoriaLista revisaoAgendadaCategoria = listaRevisaoAgendadaCategoria
								.get(categoriaIndex);
						ArrayList<RevisaoAgendadaItemLista> itens = revisaoAgendadaCategoria.getItens();
						itens.add(revisaoAgendadaItemLista);
						revisaoAgendadaCategoria.setItens(itens);
					}
				}

				// Each item is compared only with the previous item's date text, not with all
				// earlier groups.
				dataInicio = dataTexto;
			}

		}

		return listaRevisaoAgendadaCategoria;

	}

	/**
	 * Sorts items into a Today group, whose date text equals the current date in the configured
	 * format, and an Overdue group holding every other date. Each group is added only when it
	 * holds reviews, Today first, so the result has zero, one or two entries. Null input gives an
	 * empty list.
	 */
	private ArrayList<RevisaoAgendadaCategoriaLista> agruparCategoriasPorAtrasadas(ArrayList<RevisaoAgendadaItemLista> listaRevisaoAgendadaItemLista) {

		ArrayList<RevisaoAgendadaCategoriaLista> listaRevisaoAgendadaCategoria = new ArrayList<RevisaoAgendadaCategoriaLista>();

		if (listaRevisaoAgendadaItemLista != null) {

			RevisaoAgendadaCategoriaLista revisaoAgendadaCategoriaHoje = new RevisaoAgendadaCategoriaLista(context.getString(R.string.revisao_hoje));
			RevisaoAgendadaCategoriaLista revisaoAgendadaCategoriaAtrasado = new RevisaoAgendadaCategoriaLista(context.getString(R.string.revisao_atrasadas));

			DataCalendario data = new DataCalendario(Calendar.getInstance());
			revisaoAgendadaCategoriaHoje.setDataInicio(data);
			revisaoAgendadaCategoriaHoje.setIsDataHoje(true);
			// The overdue group has no start date and is not marked as today.
			revisaoAgendadaCategoriaAtrasado.setDataInicio(null);
			revisaoAgendadaCategoriaAtrasado.setIsDataHoje(false);

			AprovadoConfiguracao configuracao = AprovadoConfiguracao.getInstance();
			String formatoData = (String) configuracao.FORMATO_DATA;
			// Today is formatted with the same FORMATO_DATA pattern as the items, so the match is
			// on text and depends on the detail that pattern includes.
			String dataAtualFormatada = String.valueOf(DateFormat.format(formatoData, data));

			for (int i = 0; i < listaRevisaoAgendadaItemLista.size(); i++) {
				RevisaoAgendadaItemLista revisaoAgendadaItemLista = listaRevisaoAgendadaItemLista.get(i);

				if (revisaoAgendadaItemLista.getDataTexto(formatoData).equals(dataAtualFormatada)) {
					ArrayList<RevisaoAgendadaItemLista> itens = revisaoAgendadaCategoriaHoje.getItens();

					// Creates the list on first use, because a new category may not have one yet.
					if (itens == null) {
						itens = new ArrayList<RevisaoAgendadaItemLista>();
					}

					itens.add(revisaoAgendadaItemLista);
					revisaoAgendadaCategoriaHoje.setItens(itens);
				} else {
					ArrayList<RevisaoAgendadaItemLista> itens = revisaoAgendadaCategoriaAtrasado.getItens();

					if (itens == null) {
						itens = new ArrayList<RevisaoAgendadaItemLista>();
					}

					itens.add(revisaoAgendadaItemLista);
					revisaoAgendadaCategoriaAtrasado.setItens(itens);
				}
			}

			if (revisaoAgendadaCategoriaHoje.possuiRevisoes()) {
				listaRevisaoAgendadaCategoria.add(revisaoAgendadaCategoriaHoje);
			}

			if (revisaoAgendadaCategoriaAtrasado.possuiRevisoes()) {
				listaRevisaoAgendadaCategoria.add(revisaoAgendadaCategoriaAtrasado);
			}

		}

		return listaRevisaoAgendadaCategoria;

	}

	/**
	 * Skips every overdue review matching the filter by passing id 0, true and false to
	 * da.IgnorarRevisao. It then sets the sync and review-refresh flags before closing the data
	 * access.
	 */
	public void IgnorarRevisoesAtrasadas(ListaFiltroRevisao listaFiltro) {
		da.IgnorarRevisao(0, true, false, listaFiltro);

		AprovadoAplicacao.getInstance();
		AprovadoAplicacao.sincronizacaoNecessaria = true;

		AprovadoAplicacao.getInstance();
		AprovadoAplicacao.isNecessarioAtualizarRevisoes = true;

		this.da.close();
	}
	
	/**
	 * Skips one review; ignorarFuturas and isRevisaoBloqueada are passed to the data layer
	 * unchanged, and both application flags are set afterwards.
	 */
	public void IgnorarRevisao(long id, boolean ignorarFuturas, boolean isRevisaoBloqueada) {
		da.IgnorarRevisao(id, ignorarFuturas, isRevisaoBloqueada);

		AprovadoAplicacao.getInstance();
		AprovadoAplicacao.sincronizacaoNecessaria = true;

		AprovadoAplicacao.getInstance();
		AprovadoAplicacao.isNecessarioAtualizarRevisoes = true;

		this.da.close();
	}
	
	/**
	 * Completes the review and returns the id the data layer gives back, unchanged, after setting
	 * the sync and refresh flags.
	 */
	public long ConcluirProximaRevisao(long id) {
		long idProximaRevisao = (long) this.da.ConcluirProximaRevisao(id);
		
		AprovadoAplicacao.getInstance();
		AprovadoAplicacao.sincronizacaoNecessaria = true;

		AprovadoAplicacao.getInstance();
		AprovadoAplicacao.isNecessarioAtualizarRevisoes = true;

		this.da.close();
		
		return idProximaRevisao;
	}
	
	public Revisao Obter(long id) {
		Revisao revisao  = (Revisao) this.da.Obter(id);
		this.da.close();
		
		return revisao;
	}
	
	/**
	 * Returns the scheduled dates for a subject and review type as the data layer lists them.
	 */
	public ArrayList<RevisaoAgendadaData> ObterRevisoesAgendadas(long materiaId, String tipoRevisao) {
		ArrayList<RevisaoAgendadaData> revisoesAgendadas = (ArrayList<RevisaoAgendadaData>) this.da.ObterRevisoesAgendadas(materiaId, tipoRevisao);
		this.da.close();
		
		return revisoesAgendadas;
	}
	
	public boolean VerificaSeExisteRevisoesPendentes() {
		boolean existe = (boolean) this.da.VerificaSeExisteRevisoesPendentes();
		this.da.close();
		
		return existe;
	}
	
}
