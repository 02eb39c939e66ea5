/*
 * Wraps one JDBC connection to a MySQL database for reading rows, filling Swing tables and running
 * updates and SQL script files. Each public operation calls conecta, does its work and then calls
 * desconecta in a finally block, so every call opens and closes its own connection. The one shared
 * state is the conexao field, which each conecta replaces. Reads return rows as String arrays or
 * as a DefaultTableModel. Writes run as a JDBC batch, with commit, or with a rollback to a
 * savepoint on failure.
 */
package importador;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class AcessoBanco {
    /**
     * Set only by conecta and never reset to null, so it still holds the last connection after
     * desconecta closes it.
     */
    private Connection conexao;

    public String  local = "localhost";
    public String  banco = "callcenter";
    public String  usuario = "adm";
    public String  senha = "SENHA_PLACEHOLDER";

    DateFormat databr = new SimpleDateFormat("dd/MM/yyyy");
    DateFormat horabr = new SimpleDateFormat("HH:mm:ss");
    DateFormat datacompletabanco =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public AcessoBanco(){

    }

    /**
     * e is the host and b the database name; both go into the URL before and after the slash. u
     * and s become the user and password query parameters.
     */
    public AcessoBanco(String e, String b, String u, String s){
        local = e;
        banco = b;
        usuario = u;
        senha = s;
    }

    public Connection getConexao(){
        return conexao;
    }

    public boolean conecta(){

       try{
            Class.forName("com.mysql.jdbc.Driver");
            conexao = DriverManager.getConnection("jdbc:mysql://"+local+"/"+banco+"?user="+usuario+"&password="+senha);
            return true;
       }catch(Exception ex){JOptionPane.showMessageDialog(null, ex.getMessage());return false;}
    }

    /**
     * A close failure is only printed. The field is left pointing at the closed connection.
     */
    public void desconecta(){
        try {
            if(isAtiva()) conexao.close();
        } catch (SQLException ex) {System.out.println(ex);}
    }

    /**
     * Checks only that a connection object was ever assigned, not that it is still open.
     */
    public boolean isAtiva(){
        if(conexao!=null){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Every column is read with getString using 1-based JDBC indexes, hence op+1. For example, a
     * query returning 2 rows of 3 columns yields a Vector of two String[3], and SQL NULLs become
     * null elements. On SQLException the rows gathered so far are returned, possibly none.
     */
    public Vector<String[]> getTuplas(String sql){
        Vector<String[]> tuplas = new Vector<String[]>();
        String[] tupla;
        conecta();
        try {
            Statement stat = conexao.createStatement();
            ResultSet rs = stat.executeQuery(sql);
            int qtdecampos = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                tupla = new String[qtdecampos];
                for(int op=0;op<qtdecampos;op++){
                    tupla[op]= rs.getString(op+1);
                }
                tuplas.add(tupla);                
            }
        } catch (SQLException sqle) {
            System.out.println(sqle.getMessage());
        }finally{
            // The return inside finally hands back the vector even after an error, and the
            // connection is closed on every path.
            desconecta();
            return tuplas;
        } 
    }

    /**
     * The header names come from colunas, not from the query's metadata. The result set is fully
     * read into the model before the finally block closes the connection.
     */
    public void queryTabela(JTable tabela,String sql, String [] colunas, boolean editavel){
        conecta();
        try {
            Statement state = conexao.createStatement();
            tabela.setModel(setDadosTabela(state.executeQuery(sql),colunas,editavel));

        } catch (SQLException sqle) {
            System.out.println(sqle.getMessage());
        }finally{
            desconecta();
        }
    }

    /**
     * Builds a fresh model from the result set. When editavel is false, an anonymous subclass
     * refuses edits to every cell. A null result set gives an empty model, and a SQLException
     * while reading gives null.
     */
    public DefaultTableModel setDadosTabela(ResultSet resultados,String[] colunas,boolean editavel) {
        DefaultTableModel modelo;
        if(editavel){
            modelo = new DefaultTableModel(); //SETA TODOS OS PARAMETROS EDITAVEIS
        }else{
            modelo = new DefaultTableModel() { //SETA TODOS OS PARAMETROS NAO EDITAVEIS
                @Override
                public boolean isCellEditable(int rowIndex, int columnIndex) {
                    return false; //Disallow the editing of any cell
                }
            };
        }

        // Starts the model with no columns and no rows, so the header below comes only from
        // colunas.
        modelo.setColumnCount(0);
        modelo.setRowCount(0);

        if (resultados == null) {
            // returns the empty table
            return modelo;
        }

        try {
            ResultSetMetaData metadata = resultados.getMetaData();
            int contcol = metadata.getColumnCount(); //qtde de colunas do resultset

            // criar um cabecalho para a tabela
            for(int i=0;i<colunas.length;i++){
                modelo.addColumn(colunas[i]);
            }

            //enquanto tiver valores no ResultSet
            while(resultados.next()){
                // Each row has as many cells as the result set has columns, read with getString at
                // index i+1.
                String[] tupla = new String[contcol];
                for(int i=0;i<contcol;i++){
                    tupla[i] = resultados.getString(i+1);
                }
                modelo.addRow(tupla); //adiciona uma linha ao modelo
            }
            return modelo;
        } catch (SQLException sqle) {
            System.err.println(sqle);
            return null;
        }
    }

    /**
     * Adds every string as a batch entry on a statement prepared with empty SQL. Autocommit is
     * turned off before the savepoint is taken, because a savepoint belongs to a transaction. Any
     * exception makes the result false. The rollback runs only if the savepoint was created, and
     * the aviso flag shows a dialog only on success.
     */
    public boolean doUpdateBatch(Vector<String> sql, boolean aviso) {
        boolean retorno = true;
        conecta();
        
        Savepoint savepoint = null;
        try {
            PreparedStatement lista_dados = conexao.prepareStatement("");
            for(int op=0;op<sql.size();op++){
                lista_dados.addBatch(sql.get(op));
            }
            conexao.setAutoCommit(false);
            savepoint = conexao.setSavepoint("PontoRetorno");
            lista_dados.executeBatch();
            conexao.commit();
            
            if(aviso){
                JOptionPane.showMessageDialog(null, "\tSucesso!.\n\nClique em 'OK' para continuar.", "Aviso", JOptionPane.WARNING_MESSAGE );
            }
        } catch (Exception ex) {
            retorno = false;
            ex.printStackTrace();        
            if(savepoint!=null){
                try {
                    conexao.rollback(savepoint);
                } catch (SQLException ex1) {
                    // falha no rollback: segue com retorno false
                }
            }
        }finally{
            desconecta();
            return retorno;
        }
    }

    /**
     * Sends a single statement through the batch path as a one-element vector, so it gets the same
     * commit, rollback and dialog behaviour.
     */
    public boolean doUpdate(String sql, boolean aviso) {
        Vector<String> aux = new Vector<String>();
        aux.add(sql);
        return doUpdateBatch(aux, aviso);
    }
        
    /**
     * Reads the whole file and sends it as one statement text, with every line followed by "\n";
     * for example, lines A and B become "A\nB\n". The start and end times are printed as HH:mm:ss.
     * A missing file skips the work and still returns true.
     */
    public boolean bulksujo(File arquivo){
        boolean retorno = true;
        InputStreamReader is = null;
        try{
            if(arquivo.exists()){
                try{
                    java.util.Calendar cal = java.util.Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                    System.out.println(sdf.format(cal.getTime()));
                    is = new InputStreamReader(new FileInputStream(arquivo));
                    BufferedReader in = new BufferedReader(is);
                    StringBuilder builder = new StringBuilder("");
                    String linha = null;
                    do{
                        linha = in.readLine();
                        if (linha != null){
                            builder.append(linha).append("\n");
                        }
                    }while(linha!=null);


                    // The connection is opened only after the file has been read completely, so a
                    // read error happens before any connection is made.
                    conecta();

                    PreparedStatement statement = conexao.prepareStatement(builder.toString());
                    statement.execute();

                    System.out.println("Arquivo "+arquivo.getName()+" executado com sucesso.");
                    statement.close();
                    cal = java.util.Calendar.getInstance();
                    System.out.println(sdf.format(cal.getTime()));

                    retorno = true;
                }catch(Exception ex){
                    ex.printStackTrace();
                    System.out.println("Falha ao executar arquivo "+arquivo.getName()+".");
                    retorno = false;
                }finally{
                    try {
                        is.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            desconecta();
            return retorno;
        }
    }

    /**
     * Unlike bulksujo, each line of the file becomes its own batch entry, so each statement must
     * fit on one line, and a blank line is added as an empty entry. Autocommit is turned off and
     * one commit follows the whole batch. Failures are only printed, since nothing is returned.
     */
    public void sembulk(File arquivo){
        InputStreamReader is = null;
        try{
            // The connection is opened before the file check, and the outer finally closes it even
            // when the file does not exist.
            conecta();
            if(arquivo.exists()){
                try{
                    java.util.Calendar cal = java.util.Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                    System.out.println(sdf.format(cal.getTime()));
                    is = new InputStreamReader(new FileInputStream(arquivo));
                    BufferedReader in = new BufferedReader(is);                    
                    PreparedStatement lista_dados = conexao.prepareStatement("");
                    conexao.setAutoCommit(false);
                    String linha = null;
                    do{
                        linha = in.readLine();
                        if (linha != null){
                            lista_dados.addBatch(linha);
                        }
                    }while(linha!=null);
                    
                    lista_dados.executeBatch();
                    conexao.commit();
                    
                    System.out.println("Arquivo "+arquivo.getName()+" executado com sucesso.");
                    cal = java.util.Calendar.getInstance();
                    System.out.println(sdf.format(cal.getTime()));
                }catch(Exception ex){
                    ex.printStackTrace();
                    System.out.println("Falha ao executar arquivo "+arquivo.getName()+".");
                }finally{
                    try {
                        is.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            desconecta();
        }
    }
}
