/*
 * Tests AcessoBanco against a live database table named teste. Before every test, the setup drops
 * and recreates that table with rows (1,'a') and (2,'b'), so each test starts from the same state.
 * Checks read the table back through nomes(), where the fresh state reads "ab". The script tests
 * write their SQL into temporary files made by arquivo().
 */
package importador;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Roda contra o MariaDB que .ci/mariadb.sh inicia, numa tabela que o teste cria.
public class AcessoBancoTest {
    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    AcessoBanco banco = new AcessoBanco();

    @Before
    public void criaTabela() throws Exception {
        assertTrue(banco.conecta());
        banco.getConexao().createStatement().execute("DROP TABLE IF EXISTS teste");
        // InnoDB keeps the table transactional, so a failing batch can roll back; the check after
        // the failing batch depends on it.
        banco.getConexao().createStatement().execute("CREATE TABLE teste (id INT, nome VARCHAR(20)) ENGINE=InnoDB");
        banco.getConexao().createStatement().execute("INSERT INTO teste VALUES (1,'a'),(2,'b')");
        banco.desconecta();
    }

    /**
     * Joins the nome column in id order into one string, so the whole table state can be compared
     * at once.
     */
    private String nomes() {
        String nomes = "";
        for (String[] tupla : banco.getTuplas("SELECT nome FROM teste ORDER BY id")) {
            nomes += tupla[0];
        }
        return nomes;
    }

    /**
     * Writes the given SQL as UTF-8 into a new file in the rule's temporary folder.
     */
    private File arquivo(String conteudo) throws Exception {
        File arquivo = pasta.newFile();
        Files.write(arquivo.toPath(), conteudo.getBytes("UTF-8"));
        return arquivo;
    }

    @Test
    public void conectaEDesconecta() throws Exception {
        AcessoBanco outro = new AcessoBanco("localhost", "callcenter", "adm", banco.senha);
        assertTrue(outro.conecta());
        assertTrue(outro.isAtiva());
        assertFalse(outro.getConexao().isClosed());
        outro.desconecta();
        assertTrue(outro.getConexao().isClosed());
    }

    @Test
    public void getTuplas() {
        Vector<String[]> tuplas = banco.getTuplas("SELECT id, nome FROM teste ORDER BY id");
        assertEquals(2, tuplas.size());
        assertArrayEquals(new String[] {"2", "b"}, tuplas.get(1));
        // A query on a missing table yields an empty vector, not an exception.
        assertTrue(banco.getTuplas("SELECT * FROM nao_existe").isEmpty());
    }

    @Test
    public void queryTabela() {
        JTable tabela = new JTable();
        banco.queryTabela(tabela, "SELECT id, nome FROM teste ORDER BY id", new String[] {"Id", "Nome"}, false);
        assertEquals(2, tabela.getModel().getRowCount());
        assertEquals("Nome", tabela.getModel().getColumnName(1));
        assertEquals("b", tabela.getModel().getValueAt(1, 1));
        // The last argument sets whether cells are editable: false here, true in the next call.
        assertFalse(tabela.getModel().isCellEditable(0, 0));

        banco.queryTabela(tabela, "SELECT id, nome FROM teste", new String[] {"Id", "Nome"}, true);
        assertTrue(tabela.getModel().isCellEditable(0, 0));

        // With null data the model has no rows and no columns, even though a header is given.
        DefaultTableModel vazio = banco.setDadosTabela(null, new String[] {"Id"}, false);
        assertEquals(0, vazio.getRowCount());
        assertEquals(0, vazio.getColumnCount());
    }

    @Test
    public void doUpdateBatch() {
        assertTrue(banco.doUpdateBatch(new Vector<String>(Arrays.asList(
                "INSERT INTO teste VALUES (3,'c')", "UPDATE teste SET nome='x' WHERE id=1")), false));
        // Trace: id 1 becomes x, id 2 stays b, and id 3 adds c, giving "xbc".
        assertEquals("xbc", nomes());
        assertTrue(banco.doUpdate("DELETE FROM teste WHERE id=3", false));
        assertEquals("xb", nomes());

        assertFalse(banco.doUpdateBatch(new Vector<String>(Arrays.asList(
                "INSERT INTO teste VALUES (4,'d')", "INSERT INTO nao_existe VALUES (1)")), false));
        // Row 4 was inserted before the failing statement, yet the table is unchanged, so the
        // whole batch is undone.
        assertEquals("xb", nomes());
    }

    @Test
    public void bulksujo() throws Exception {
        assertTrue(banco.bulksujo(arquivo("INSERT INTO teste VALUES (3,'c'),\n(4,'d')\n")));
        // The comment line is skipped, and the two remaining lines run as one insert.
        assertTrue(banco.bulksujo(arquivo("-- comentario\nINSERT INTO teste\nVALUES (5,'e')\n")));
        assertEquals("abcde", nomes());
        assertFalse(banco.bulksujo(arquivo("INSERT INTO nao_existe VALUES (1)\n")));
        // Returns no result to check here; the test only requires that a missing file does not
        // throw.
        new AcessoBanco().bulksujo(new File(pasta.getRoot(), "nao-existe.sql"));
    }

    @Test
    public void sembulk() throws Exception {
        // Each line runs on its own: c is added and a is removed, leaving "bc".
        banco.sembulk(arquivo("INSERT INTO teste VALUES (3,'c')\nDELETE FROM teste WHERE id=1\n"));
        assertEquals("bc", nomes());
    }
}
