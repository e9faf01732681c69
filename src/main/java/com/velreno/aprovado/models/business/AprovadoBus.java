/*
 * Wraps _AprovadoDa to clear the app's database. The data-access object is built in the
 * constructor and closed right after limparBancoDados runs.
 */
package com.velreno.aprovado.models.business;

import android.content.Context;

import com.velreno.aprovado.models.da._AprovadoDa;

public class AprovadoBus {
    _AprovadoDa da = null;

    public AprovadoBus(Context cuontex){
        da = new _AprovadoDa(cuontex);
    }

    public void limparBancoDados(){
        da.limparBancoDados();
        da.close();
    }
}
