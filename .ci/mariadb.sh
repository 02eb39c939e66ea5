#!/usr/bin/env bash
# Instala e inicia o MariaDB, que faz as vezes do MySQL, em localhost:3306,
# com o banco callcenter e o usuario adm dos campos padrao de AcessoBanco.
# Cada passo so e feito onde falta, entao o script pode rodar de novo.
set -e
export PATH="$PATH:/usr/sbin"
dados=/var/tmp/importador-mariadb

if ! command -v mariadbd >/dev/null; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi

responde() { mariadb-admin --protocol=tcp -h 127.0.0.1 -P 3306 ping >/dev/null 2>&1; }

if ! responde; then
    if [ ! -d "$dados/mysql" ]; then
        mariadb-install-db --user=root --datadir="$dados" >/dev/null
    fi
    mkdir -p /run/mysqld
    mariadbd --user=root --datadir="$dados" --bind-address=127.0.0.1 --port=3306 \
        --socket=/run/mysqld/mysqld.sock --log-error="$dados.log" >/dev/null 2>&1 &
    for i in $(seq 60); do responde && break; sleep 1; done
    responde
fi

# senha: a do campo senha de AcessoBanco
mariadb -u root --socket=/run/mysqld/mysqld.sock <<'SQL'
CREATE DATABASE IF NOT EXISTS callcenter;
CREATE USER IF NOT EXISTS 'adm'@'localhost' IDENTIFIED BY 'SENHA_PLACEHOLDER';
GRANT ALL ON callcenter.* TO 'adm'@'localhost';
SQL
