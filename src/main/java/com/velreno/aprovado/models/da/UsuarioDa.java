/*
 * Stores the user's in-app purchase orders and purchased product ids in the local database. Orders
 * in tab_pedido_compra are matched by purchase_token, their product ids sit in
 * tab_pedido_compra_produto under the same token, and tab_usuario_compra holds a flat list of
 * purchased product ids that SalvarComprasUsuario replaces as a whole. Writes that touch several
 * rows run inside one transaction, and each method opens its own database and closes it in
 * finally. Lookups, deletes and status updates compare tokens and situations with LIKE, so a value
 * holding % or _ acts as a pattern.
 */
package com.velreno.aprovado.models.da;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velreno.aprovado.models.entities.PedidoCompra;

import java.util.ArrayList;

public class UsuarioDa extends _AprovadoDa{

    Context context;
    public UsuarioDa(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Persiste na base interna as compras do Usuário. Se existir atualiza
     * @param lstCompras lista com os produtos comprados
     */
    public void SalvarCompra(ArrayList<PedidoCompra> lstCompras) {
        // A null list does nothing; an empty list opens and commits an empty transaction.
        if(lstCompras==null)
            return;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getWritableDatabase();
            // All orders are written in one transaction: if any insert or update throws,
            // setTransactionSuccessful is never reached and endTransaction in finally rolls every
            // order back.
            db.beginTransaction();

            ContentValues cv = new ContentValues();

            for(int i =0; i<lstCompras.size(); i++) {

              //PEDIDO COMPRA

                PedidoCompra pedido = lstCompras.get(i);

                // A fresh ContentValues for each order keeps the previous order's values out of
                // this one.
                cv = new ContentValues();
                cv.put("order_id",pedido.getOrderId());
                cv.put("purchase_token",pedido.getPurchaseToken());
                cv.put("purchase_time",pedido.getPurchaseTime());
                cv.put("situacao",pedido.getSituacao());

                //recupera o pedido para verificar se existe
                String comandoSql = "select * from tab_pedido_compra where purchase_token = ?";
                String token = pedido.getPurchaseToken();
                cursor = db.rawQuery(comandoSql,new String[]{token});

                // Any row with the same token counts as existing; the update rewrites the four
                // order columns but leaves product rows untouched, so product ids are stored only
                // when the order is first inserted.
                if(cursor.moveToNext()) {
                    //COMPRA JÁ EXISTE ATUALIZA
                    db.update("tab_pedido_compra", cv, "purchase_token=?", new String[]{pedido.getPurchaseToken()});
                }else{
                    //COMPRA NÃO EXISTE CRIA UMA NOVA
                    db.insert("tab_pedido_compra", null, cv);

                    // Each SKU id becomes one product row linked by the token; a null list inserts
                    // none.
                    if(pedido.getProdutosSkuId()!=null){
                        for(int p = 0;p<pedido.getProdutosSkuId().size();p++){
                            ContentValues cvProduto = new ContentValues();
                            cvProduto.put("produto_id", pedido.getProdutosSkuId().get(p));
                            cvProduto.put("purchase_token",pedido.getPurchaseToken());

                            db.insert("tab_pedido_compra_produto", null, cvProduto);
                        }
                    }
                }

                // Closed on each pass because the next order reassigns cursor; the finally block
                // covers a cursor left open when an exception breaks the loop.
                if(cursor != null)
                    cursor.close();
            }
            db.setTransactionSuccessful();
        } finally {
            if(cursor != null)
                cursor.close();

            // endTransaction runs before close so the transaction is committed or rolled back
            // while the connection is still open.
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Carrega todos os pedidos de compra de acordo com a situação informada
     * @param situacao <b>@SITUACAO</b>
     * @return lista de objetos PEDIDOCOMPRA
     */
    public ArrayList<PedidoCompra> ObterPedidosPorSituacao(String situacao) {
        PedidoCompra result = null;
        ArrayList<PedidoCompra> lstPedidos = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        Cursor cursorProdutos = null;

        try {
            db = this.getReadableDatabase();

            ArrayList<String> argumentos = new ArrayList<>();
            // The situation is the only argument; since it is matched with LIKE, SQLite compares
            // ASCII letters without regard to case, so cancelado also matches Cancelado.
            argumentos.add(situacao);

// Define a sentença a ser executada
            String comandoSql =  "select order_id, purchase_token, purchase_time, situacao" +
                    " from tab_pedido_compra" +
                    " where situacao like ?";

            cursor = db.rawQuery(comandoSql,argumentos.toArray(new String[argumentos.size()]));

            // Created after the query succeeds, so the method returns an empty list when no order
            // matches.
            lstPedidos = new ArrayList<>();


            while (cursor.moveToNext()) {
                result = new PedidoCompra();

                result.setOrderId(cursor.getString(0));
                result.setPurchaseToken(cursor.getString(1));
                result.setPurchaseTime(cursor.getLong(2));
                result.setSituacao(cursor.getString(3));
                ArrayList<String> lstIds = new ArrayList<>();

                // One extra query per order loads its product ids by that order's token; each
                // product cursor is closed before the next order reassigns it.
                comandoSql = "select produto_id from tab_pedido_compra_produto where purchase_token like ? ";
                cursorProdutos = db.rawQuery(comandoSql,new String[]{result.getPurchaseToken()});
                while(cursorProdutos.moveToNext()){
                    lstIds.add(cursorProdutos.getString(0));
                }

                if(cursorProdutos!=null)
                    cursorProdutos.close();
                result.setProdutosSkuId(lstIds);
                lstPedidos.add(result);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if(cursorProdutos != null)
                cursorProdutos.close();
            if (db != null) {
                db.close();
            }
        }

        return lstPedidos;
    }

    /**
     * Carrega um pedido de acordo com o token do pedido
     * @param purchaseToken indentificador do pedido de compra
     * @return objeto purchase
     */
    public PedidoCompra ObterPedido(String purchaseToken) {
        // Remains null when no order matches; if LIKE matches several rows, the last row read
        // wins.
        PedidoCompra result = null;

        SQLiteDatabase db = null;
        Cursor cursor = null;
        Cursor cursorProdutos = null;
        try {
            db = this.getReadableDatabase();

            String comandoSql = "select order_id, purchase_token, purchase_time, situacao" +
                                    " from tab_pedido_compra" +
                                    " where purchase_token like ? ";
            cursor = db.rawQuery(comandoSql,new String[]{purchaseToken});
            while (cursor.moveToNext()) {
                result = new PedidoCompra();

                result.setOrderId(cursor.getString(0));
                result.setPurchaseToken(cursor.getString(1));
                result.setPurchaseTime(cursor.getLong(2));
                result.setSituacao(cursor.getString(3));
                ArrayList<String> lstIds = new ArrayList<>();

                comandoSql = "select produto_id from tab_pedido_compra_produto where purchase_token like ?";
                cursorProdutos = db.rawQuery(comandoSql,new String[]{purchaseToken});
                while(cursorProdutos.moveToNext()){
                    lstIds.add(cursorProdutos.getString(0));
                }

                if(cursorProdutos!=null)
                    cursorProdutos.close();
                result.setProdutosSkuId(lstIds);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if(cursorProdutos != null) {
                cursorProdutos.close();
            }

            if (db != null) {
                db.close();
            }
        }

        return result;
    }

    /**
     * Remove um pedido de compra da tabela de pedidos
     * @param purchaseToken identificar do pedido
     */
    public void ExcluirPedido(String purchaseToken){
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            db.delete("tab_pedido_compra","purchase_token like ?", new String[]{purchaseToken});

        } finally {
            if (db != null) {
                db.close();
            }
        }

    }

    /**
     * Atualiza a situacao de um pedido específico
     * @param purchaseToken identificar do pedido
     * @param situacao nova situacao do pedido
     */
    public void AtualizarPedidoSituacao(String purchaseToken,String situacao){
        // Either argument being null returns without opening the database.
        if(purchaseToken ==null || situacao==null)
            return;

        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("situacao", situacao);
            db.update("tab_pedido_compra", cv, "purchase_token like ?", new String[]{purchaseToken});

        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Atualiza a situacao de todos os pedidos marcados como pendente para "CANCELADO"
     */
    public void AtualizarPedidoSituacaoPendenteParaCancelado(){
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("situacao","Cancelado");
            // Every order whose situacao matches AguardandoPagamento becomes Cancelado; both
            // values are literal strings here.
            db.update("tab_pedido_compra", cv, "situacao like ?", new String[]{"AguardandoPagamento"});

        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Persiste na base interna as compras do usuário, substituindo as existentes
     * @param lstComprasProdutosIds lista de ids dos produtos comprados
     */
    public void SalvarComprasUsuario(ArrayList<String> lstComprasProdutosIds){
        // A null list leaves the table unchanged, while an empty list clears it, since the delete
        // still runs.
        if(lstComprasProdutosIds==null)
            return;
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();

            // Deleting every row and inserting inside the same transaction means a failure during
            // the inserts also rolls back the delete, keeping the old list.
            db.delete("tab_usuario_compra",null,null);

            ContentValues cv = new ContentValues();
            for(int i =0; i<lstComprasProdutosIds.size(); i++) {
                cv = new ContentValues();
                // Each id is inserted as its own row, so a duplicate id in the list yields two
                // rows unless the table rejects it.
                cv.put("produto_id",lstComprasProdutosIds.get(i));
                db.insert("tab_usuario_compra",null,cv);
            }

            db.setTransactionSuccessful();

        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * obtem as compras efetuadas pelo usuário
     * @return lista de id dos produtos comprados
     */
    public ArrayList<String> ObterComprasUsuario() {
        ArrayList<String> result = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = this.getReadableDatabase();

            String comandoSql = "select produto_id from tab_usuario_compra ";
            // The statement has no placeholders, so null is passed as the argument array.
            cursor = db.rawQuery(comandoSql,null);

            // Stays empty when the table has no rows.
            result = new ArrayList<>();
            while (cursor.moveToNext()) {
                result.add( cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return result;
    }
}
