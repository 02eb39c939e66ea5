import importador.AcessoBanco;

import java.io.File;

// Exemplo: roda o arquivo SQL do primeiro argumento com sembulk (um comando por linha)
// e imprime, uma por linha, as tuplas da consulta do segundo argumento.
public class Exemplo {
    /**
     * Needs two arguments: the SQL file and the query.
     */
    public static void main(String[] args) {
        AcessoBanco banco = new AcessoBanco();
        banco.sembulk(new File(args[0]));
        // Each tuple holds one string per column; a failed query prints nothing.
        for (String[] tupla : banco.getTuplas(args[1])) {
            System.out.println(String.join(" | ", tupla));
        }
    }
}
