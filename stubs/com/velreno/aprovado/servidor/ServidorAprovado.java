/*
 * Stand-in for the app's remote web service (AprovadoAplicacao.URL_SERVIDOR, R.string.url_servidor =
 * http://localhost:8765/service), which cannot be reached here. It answers the account, sync and
 * purchase calls that WebClient and the tasks in service/ and service/ws/ make: every call is a POST
 * of JSON, the Security-Token header carries the session, a refused call answers 400 with an array of
 * MensagemServidor, and a call that needs a user answers 401 without a valid token. Everything is kept
 * in memory on loopback only. There is no store here: nobody owns a product unless a test grants it
 * with concederProduto, and ValidarCompraAndroid never confirms a purchase.
 *
 * In-process: ServidorAprovado.iniciar(port) / ServidorAprovado.parar(). On its own: main(port).
 */
package com.velreno.aprovado.servidor;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velreno.aprovado.service.ws.entities.AlterarSenhaSituacaoServidor;
import com.velreno.aprovado.service.ws.entities.GCMRegistro;
import com.velreno.aprovado.service.ws.entities.MensagemServidor;
import com.velreno.aprovado.service.ws.entities.ObterComprasRetorno;
import com.velreno.aprovado.service.ws.entities.PedidoCompraRetorno;
import com.velreno.aprovado.service.ws.entities.PedidoCompraServidor;
import com.velreno.aprovado.service.ws.entities.UsuarioAtualizarSenhaServidor;
import com.velreno.aprovado.service.ws.entities.UsuarioAtualizarServidor;
import com.velreno.aprovado.service.ws.entities.UsuarioServidor;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ServidorAprovado {

    /** One kind of synced record: request list, Ids map, ListarDadosAtualizados list, parents. */
    private static final class Tipo {
        final String lista, ids, listaAtualizados;
        /** {local field, server field, return field, parent kind index}. */
        final Object[][] pais;
        Tipo(String lista, String ids, String listaAtualizados, Object[]... pais) {
            this.lista = lista; this.ids = ids; this.listaAtualizados = listaAtualizados; this.pais = pais;
        }
    }

    private static final int MATERIA = 0, CONTEUDO = 1, ATIVIDADE = 2, PLANEJAMENTO = 3, PLAN_MATERIA = 4,
            CICLO = 5, CICLO_MATERIA = 6, REVISAO = 7, REVISAO_AGENDADA = 8;

    // Order matters: parents come before the kinds that refer to them.
    private static final Tipo[] TIPOS = {
        new Tipo("Materias", "IdsMaterias", null),
        new Tipo("Conteudos", "IdsConteudos", null, new Object[]{"Materia", "MateriaServidor", "MateriaId", MATERIA}),
        new Tipo("Atividades", "IdsAtividades", "Atividades",
                new Object[]{"Materia", "MateriaServidor", "MateriaId", MATERIA},
                new Object[]{"Conteudo", "ConteudoServidor", "ConteudoId", CONTEUDO}),
        new Tipo("Planejamento", "IdsPlanejamento", "Planejamento"),
        new Tipo("PlanejamentoMaterias", "IdsPlanejamentoMaterias", "PlanejamentoMaterias",
                new Object[]{"Materia", "MateriaServidor", "MateriaId", MATERIA},
                new Object[]{"Planejamento", "PlanejamentoServidor", "PlanejamentoId", PLANEJAMENTO}),
        new Tipo("CicloEstudo", "IdsCicloEstudos", "CicloEstudos"),
        new Tipo("CicloEstudoMaterias", "IdsCicloEstudosMaterias", "CicloEstudosMaterias",
                new Object[]{"Materia", "MateriaServidor", "MateriaId", MATERIA},
                new Object[]{"CicloEstudos", "CicloEstudosServidor", "CicloEstudosId", CICLO}),
        new Tipo("Revisoes", "IdsRevisoes", "Revisoes",
                new Object[]{"Materia", "MateriaServidor", "MateriaId", MATERIA},
                new Object[]{"Conteudo", "ConteudoServidor", "ConteudoId", CONTEUDO},
                new Object[]{"Atividade", "AtividadeServidor", "AtividadeId", ATIVIDADE}),
        new Tipo("RevisoesAgendadas", "IdsRevisoesAgendadas", "RevisoesAgendadas",
                new Object[]{"Revisao", "RevisaoServidor", "RevisaoId", REVISAO},
                new Object[]{"Atividade", "AtividadeServidor", "AtividadeId", ATIVIDADE}),
    };

    private static final class Registro {
        JsonObject dados;
        long versao;
    }

    private static final class Usuario {
        long id;
        String nome, sobrenome, email, senha;
        Boolean receberEmail;
        final Set<String> chavesAndroid = new HashSet<>();
        final Set<String> produtos = new HashSet<>();
        /** Per kind: server id → record (deleted ones stay as Deletado = true). */
        final List<Map<Integer, Registro>> dados = new ArrayList<>();
        /** Per kind: the app's local id → server id. */
        final List<Map<Integer, Integer>> idsLocais = new ArrayList<>();
        Usuario() {
            for (int t = 0; t < TIPOS.length; t++) {
                dados.add(new LinkedHashMap<>());
                idsLocais.add(new HashMap<>());
            }
        }
    }

    private static final class Resposta {
        final int status;
        final String corpo, token;
        Resposta(int status, String corpo, String token) {
            this.status = status; this.corpo = corpo; this.token = token;
        }
    }

    private static final Gson GSON = new Gson();
    private static final Object TRAVA = new Object();
    private static final Set<String> CAMINHOS_USUARIO = Set.of("/Mobile/AtualizarUsuario", "/Mobile/AlterarSenha",
            "/Mobile/AlterarEmail", "/Mobile/ExcluirConta", "/Mobile/AtualizarRegistro",
            "/Mobile/Sincronizar", "/Mobile/ListarDadosAtualizados", "/Mobile/ObterCompras",
            "/Mobile/ValidarCompraAndroid", "/Mobile/LiberarCompra");

    private static HttpServer servidor;
    private static final Map<String, Usuario> usuarios = new HashMap<>();
    private static final Map<String, Usuario> tokens = new HashMap<>();
    private static long ultimoIdUsuario;
    private static int ultimoIdRegistro;
    private static long versao;

    private ServidorAprovado() {
    }

    /** Starts on localhost with empty data; port 0 picks a free port. Returns the port in use. */
    public static synchronized int iniciar(int porta) throws IOException {
        parar();
        synchronized (TRAVA) {
            usuarios.clear();
            tokens.clear();
            ultimoIdUsuario = 0;
            ultimoIdRegistro = 0;
            versao = 0;
        }
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        servidor.createContext("/service/", ServidorAprovado::atender);
        servidor.start();
        return servidor.getAddress().getPort();
    }

    public static synchronized void parar() {
        if (servidor != null) {
            servidor.stop(0);
            servidor = null;
        }
    }

    /** For tests only: the user with this email owns the product from now on. */
    public static boolean concederProduto(String email, String produto) {
        synchronized (TRAVA) {
            Usuario u = usuarios.get(chaveEmail(email));
            return u != null && u.produtos.add(produto);
        }
    }

    public static void main(String[] args) throws IOException {
        int porta = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Servidor ouvindo em http://localhost:" + porta + "/service");
    }

    private static void atender(HttpExchange troca) throws IOException {
        Resposta r;
        try {
            String caminho = troca.getRequestURI().getPath().substring("/service".length());
            Map<String, String> parametros = new HashMap<>();
            String query = troca.getRequestURI().getRawQuery();
            if (query != null) {
                for (String par : query.split("&")) {
                    int i = par.indexOf('=');
                    if (i > 0) {
                        parametros.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement json = corpo.isBlank() ? null : JsonParser.parseString(corpo);
            JsonObject pedido = json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
            synchronized (TRAVA) {
                r = tratar(caminho, parametros, pedido, troca.getRequestHeaders().getFirst("Security-Token"));
            }
        } catch (Exception ex) {
            r = new Resposta(500, String.valueOf(ex), null);
        }
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (r.token != null) {
            troca.getResponseHeaders().set("Security-Token", r.token);
        }
        byte[] bytes = r.corpo.getBytes(StandardCharsets.UTF_8);
        troca.sendResponseHeaders(r.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(bytes);
        }
    }

    private static Resposta tratar(String caminho, Map<String, String> parametros, JsonObject pedido, String token) {
        switch (caminho) {
            case "/Mobile/Registrar":
                return registrar(GSON.fromJson(pedido, UsuarioServidor.class));
            case "/Mobile/Associar":
                return associar(GSON.fromJson(pedido, UsuarioServidor.class));
            // No reset mail is sent here; the answer only tells whether an account with that email
            // exists.
            case "/Usuario/ResetarSenha": {
                String email = parametros.get("email");
                if (email == null || email.isBlank()) {
                    return recusar("UsuarioEmailObrigatorio", "email");
                }
                AlterarSenhaSituacaoServidor situacao = new AlterarSenhaSituacaoServidor();
                situacao.Situacao = usuarios.containsKey(chaveEmail(email))
                        ? AlterarSenhaSituacaoServidor.Sucesso : AlterarSenhaSituacaoServidor.UsuarioNaoExiste;
                return ok(situacao);
            }
            case "/Mobile/Desassociar": {
                // The app drops its token before it unregisters the device: the device key alone names it.
                String chave = GSON.fromJson(pedido, GCMRegistro.class).ChaveAndroid;
                // Runs without a token and takes the key away from every user who holds it, not
                // just one.
                usuarios.values().forEach(outro -> outro.chavesAndroid.remove(chave));
                return new Resposta(200, "", null);
            }
            default:
                break;
        }
        if (!CAMINHOS_USUARIO.contains(caminho)) {
            return new Resposta(404, "", null);
        }
        Usuario u = token == null ? null : tokens.get(token);
        if (u == null) {
            return new Resposta(401, "", null);
        }
        switch (caminho) {
            case "/Mobile/AtualizarUsuario": {
                UsuarioAtualizarServidor dados = GSON.fromJson(pedido, UsuarioAtualizarServidor.class);
                if (vazio(dados.Nome)) {
                    return recusar("ValidacaoCampoObrigatorio", "Nome");
                }
                u.nome = dados.Nome;
                u.sobrenome = dados.Sobrenome;
                if (dados.ReceberEmail != null) {
                    u.receberEmail = dados.ReceberEmail;
                }
                return new Resposta(200, "", null);
            }
            case "/Mobile/AlterarSenha": {
                UsuarioAtualizarSenhaServidor dados = GSON.fromJson(pedido, UsuarioAtualizarSenhaServidor.class);
                if (vazio(dados.SenhaNova)) {
                    return recusar("ValidacaoCampoObrigatorio", "SenhaNova");
                }
                if (!u.senha.equals(dados.SenhaAntiga)) {
                    return recusar("UsuarioSenhaInvalida", "SenhaAntiga");
                }
                u.senha = dados.SenhaNova;
                return new Resposta(200, "", null);
            }
            case "/Mobile/ExcluirConta":
                usuarios.remove(chaveEmail(u.email));
                tokens.values().removeIf(outro -> outro == u);
                return new Resposta(200, "", null);
            case "/Mobile/AtualizarRegistro": {
                GCMRegistro registro = GSON.fromJson(pedido, GCMRegistro.class);
                u.chavesAndroid.remove(registro.ChaveAndroid);
                if (!vazio(registro.ChaveAndroidNova)) {
                    u.chavesAndroid.add(registro.ChaveAndroidNova);
                }
                return new Resposta(200, "", null);
            }
            case "/Mobile/Sincronizar":
                return new Resposta(200, GSON.toJson(sincronizar(u, pedido)), null);
            case "/Mobile/ListarDadosAtualizados":
                return new Resposta(200, GSON.toJson(listarDadosAtualizados(u)), null);
            case "/Mobile/ObterCompras": {
                // Only the exact string Android passes; any other value, or a missing parameter,
                // is refused with 400.
                if (!"Android".equals(parametros.get("plataforma"))) {
                    return recusar("CompraPlataformaInvalida", "plataforma");
                }
                ObterComprasRetorno compras = new ObterComprasRetorno();
                compras.Compras = new ArrayList<>(u.produtos);
                // Liberar is always an empty list here, so the app never gets a purchase to
                // release from this server.
                compras.Liberar = new ArrayList<>();
                return ok(compras);
            }
            case "/Mobile/ValidarCompraAndroid": {
                // No store can confirm a purchase here, so validation always fails.
                PedidoCompraRetorno retorno = new PedidoCompraRetorno();
                retorno.Resultado = "Falha";
                retorno.Erro = "CompraNaoEncontrada";
                // Only TokenCompra is read from the order, to be echoed back; the other fields of
                // the request are ignored.
                retorno.TokenCompra = GSON.fromJson(pedido, PedidoCompraServidor.class).TokenCompra;
                return ok(retorno);
            }
            // AlterarEmail leaves u.email as it was, so the old address still signs in and a later
            // ResetarSenha still finds it.
            default: // AlterarEmail, LiberarCompra: accepted, nothing to keep.
                return new Resposta(200, "", null);
        }
    }

    private static Resposta registrar(UsuarioServidor dados) {
        List<MensagemServidor> mensagens = new ArrayList<>();
        if (vazio(dados.Nome)) mensagens.add(mensagem("ValidacaoCampoObrigatorio", "Nome"));
        if (vazio(dados.Email)) mensagens.add(mensagem("ValidacaoCampoObrigatorio", "Email"));
        else if (!dados.Email.contains("@")) mensagens.add(mensagem("ValidacaoEmailInvalido", "Email"));
        if (vazio(dados.Senha)) mensagens.add(mensagem("ValidacaoCampoObrigatorio", "Senha"));
        if (mensagens.isEmpty() && usuarios.containsKey(chaveEmail(dados.Email))) {
            mensagens.add(mensagem("UsuarioEmailJaExiste", "Email"));
        }
        if (!mensagens.isEmpty()) {
            return new Resposta(400, GSON.toJson(mensagens), null);
        }
        Usuario u = new Usuario();
        u.id = ++ultimoIdUsuario;
        u.nome = dados.Nome;
        u.sobrenome = dados.Sobrenome;
        u.email = dados.Email.trim();
        u.senha = dados.Senha;
        u.receberEmail = dados.ReceberEmail;
        if (!vazio(dados.ChaveAndroid)) u.chavesAndroid.add(dados.ChaveAndroid);
        usuarios.put(chaveEmail(u.email), u);
        return sessao(u);
    }

    private static Resposta associar(UsuarioServidor dados) {
        if (vazio(dados.Email)) return recusar("ValidacaoCampoObrigatorio", "Email");
        if (vazio(dados.Senha)) return recusar("ValidacaoCampoObrigatorio", "Senha");
        Usuario u = usuarios.get(chaveEmail(dados.Email));
        if (u == null) return recusar("UsuarioUsuarioNaoExiste", "Email");
        if (!u.senha.equals(dados.Senha)) return recusar("UsuarioUsuarioSenhaInvalidos", "Senha");
        if (!vazio(dados.ChaveAndroid)) u.chavesAndroid.add(dados.ChaveAndroid);
        return sessao(u);
    }

    /** Answers the user (no password) with a new Security-Token. */
    private static Resposta sessao(Usuario u) {
        // Tokens never expire here; one stays valid until ExcluirConta drops the user's tokens or
        // iniciar clears them all.
        String token = UUID.randomUUID().toString();
        tokens.put(token, u);
        UsuarioServidor retorno = new UsuarioServidor();
        retorno.Id = u.id;
        retorno.Nome = u.nome;
        retorno.Sobrenome = u.sobrenome;
        retorno.Email = u.email;
        retorno.ReceberEmail = u.receberEmail;
        return new Resposta(200, GSON.toJson(retorno), token);
    }

    /**
     * Stores what the app sent (new records get a server id, Excluido marks them deleted), then
     * answers them all plus whatever changed since UltimaSincronizacao (everything when empty), in
     * the SincronizacaoRetorno shape, with the local → server Ids maps and a new Data stamp.
     */
    private static JsonObject sincronizar(Usuario u, JsonObject pedido) {
        long desde = -1;
        JsonElement ultima = pedido.get("UltimaSincronizacao");
        if (ultima != null && !ultima.isJsonNull()) {
            try {
                desde = Long.parseLong(ultima.getAsString());
            } catch (NumberFormatException ex) {
                desde = -1;
            }
        }
        JsonObject retorno = new JsonObject();
        Set<Registro> recebidos = new HashSet<>();
        for (int t = 0; t < TIPOS.length; t++) {
            Tipo tipo = TIPOS[t];
            JsonObject ids = new JsonObject();
            Set<String> ignorados = new HashSet<>(Set.of("Id", "IdServidor", "Excluido"));
            for (Object[] pai : tipo.pais) {
                ignorados.add((String) pai[0]);
                ignorados.add((String) pai[1]);
            }
            JsonElement lista = pedido.get(tipo.lista);
            if (lista != null && lista.isJsonArray()) {
                for (JsonElement elemento : lista.getAsJsonArray()) {
                    JsonObject enviado = elemento.getAsJsonObject();
                    int idLocal = inteiro(enviado, "Id");
                    int idServidor = inteiro(enviado, "IdServidor");
                    Registro registro = u.dados.get(t).get(idServidor);
                    if (registro == null) {
                        idServidor = ++ultimoIdRegistro;
                        registro = new Registro();
                        u.dados.get(t).put(idServidor, registro);
                    }
                    JsonObject dados = new JsonObject();
                    for (Map.Entry<String, JsonElement> campo : enviado.entrySet()) {
                        if (!ignorados.contains(campo.getKey())) {
                            dados.add(campo.getKey().equals("DataInicio") ? "Inicio" : campo.getKey(), campo.getValue());
                        }
                    }
                    dados.addProperty("Id", idServidor);
                    for (Object[] pai : tipo.pais) {
                        int idPai = inteiro(enviado, (String) pai[1]);
                        int idPaiLocal = inteiro(enviado, (String) pai[0]);
                        if (idPai <= 0 && idPaiLocal > 0) {
                            idPai = u.idsLocais.get((Integer) pai[3]).getOrDefault(idPaiLocal, 0);
                        }
                        dados.addProperty((String) pai[2], idPai);
                    }
                    JsonElement excluido = enviado.get("Excluido");
                    dados.addProperty("Deletado", excluido != null && !excluido.isJsonNull() && excluido.getAsBoolean());
                    if ((t == MATERIA || t == CONTEUDO) && !dados.has("Nome")) dados.addProperty("Nome", "");
                    if (t == REVISAO && !dados.has("DiasDefinidos")) dados.add("DiasDefinidos", new JsonArray());
                    registro.dados = dados;
                    registro.versao = ++versao;
                    recebidos.add(registro);
                    if (idLocal > 0) {
                        u.idsLocais.get(t).put(idLocal, idServidor);
                        ids.addProperty(String.valueOf(idLocal), idServidor);
                    }
                }
            }
            retorno.add(tipo.ids, ids);
        }
        for (int t = 0; t < TIPOS.length; t++) {
            JsonArray lista = new JsonArray();
            for (Registro registro : u.dados.get(t).values()) {
                boolean alterado = desde < 0 ? !registro.dados.get("Deletado").getAsBoolean() : registro.versao > desde;
                if (recebidos.contains(registro) || alterado) {
                    lista.add(registro.dados);
                }
            }
            retorno.add(TIPOS[t].lista, lista);
        }
        // Data is the in-memory version counter as text, not a date; sent back as
        // UltimaSincronizacao, it selects records with a higher versao, while a value that is not
        // a long makes the next call answer every record that is not deleted.
        retorno.addProperty("Data", String.valueOf(versao));
        return retorno;
    }

    /**
     * The user's current data in the ListarDadosAtualizadosRetorno shape. The app keeps only the first
     * planejamento and ciclo, so only the latest of each goes out, with its own matérias.
     */
    private static JsonObject listarDadosAtualizados(Usuario u) {
        JsonObject retorno = new JsonObject();
        int[] atual = new int[TIPOS.length];
        for (int t = ATIVIDADE; t < TIPOS.length; t++) {
            JsonArray lista = new JsonArray();
            long maior = -1;
            for (Registro registro : u.dados.get(t).values()) {
                JsonObject dados = registro.dados;
                if (dados.get("Deletado").getAsBoolean()) continue;
                if (t == PLANEJAMENTO || t == CICLO) {
                    if (registro.versao > maior) {
                        maior = registro.versao;
                        atual[t] = dados.get("Id").getAsInt();
                        lista = new JsonArray();
                        lista.add(dados);
                    }
                } else if (t == PLAN_MATERIA && dados.get("PlanejamentoId").getAsInt() != atual[PLANEJAMENTO]
                        || t == CICLO_MATERIA && dados.get("CicloEstudosId").getAsInt() != atual[CICLO]) {
                    continue;
                } else {
                    lista.add(dados);
                }
            }
            retorno.add(TIPOS[t].listaAtualizados, lista);
        }
        return retorno;
    }

    private static int inteiro(JsonObject objeto, String campo) {
        JsonElement valor = objeto.get(campo);
        return valor == null || valor.isJsonNull() ? 0 : valor.getAsInt();
    }

    private static boolean vazio(String texto) {
        return texto == null || texto.trim().isEmpty();
    }

    private static String chaveEmail(String email) {
        return email == null ? "" : email.trim().toLowerCase();
    }

    private static MensagemServidor mensagem(String codigo, String campo) {
        MensagemServidor m = new MensagemServidor();
        m.Codigo = codigo;
        m.Campo = campo;
        return m;
    }

    private static Resposta recusar(String codigo, String campo) {
        return new Resposta(400, GSON.toJson(new MensagemServidor[]{mensagem(codigo, campo)}), null);
    }

    private static Resposta ok(Object objeto) {
        return new Resposta(200, GSON.toJson(objeto), null);
    }
}
