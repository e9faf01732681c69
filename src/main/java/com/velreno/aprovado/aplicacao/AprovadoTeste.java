/*
 * Lazily created singleton whose PRO-upgrade check resets its flag to false and returns false on
 * every call.
 */
package com.velreno.aprovado.aplicacao;

class AprovadoTeste {
    private static AprovadoTeste _instance;

    private boolean possuiAtualizacaoPRO;

    private AprovadoTeste() {
    }

    public static AprovadoTeste getInstance() {

        if (_instance == null) {
            _instance = new AprovadoTeste();
        }

        return _instance;
    }

    public boolean isPossuiAtualizacaoPRO() {
        possuiAtualizacaoPRO = false;
        return possuiAtualizacaoPRO;
    }

}
