(ns semantic-search.loading-test
  (:require [clojure.test :refer [deftest is]]
            [semantic-search.test-util]))

(def module-vars
  '{metabase-enterprise.semantic-search.index-metadata
    [qualify-index create-index-metadata-table-if-not-exists-sql create-control-table-if-not-exists-sql
     create-gate-table-if-not-exists-sql ensure-control-row-exists! create-tables-if-not-exists!
     drop-tables-if-exists! row->index index-table-exists? control-and-metadata-tables-exist?
     get-active-index-state activate-index! find-compatible-index! create-new-index-spec record-new-index-table!]
    metabase-enterprise.semantic-search.pgvector-api
    [fresh-index initialize-index! init-semantic-search! ensure-active-index-state query index-documents!
     gate-updates! gate-deletes! delete-documents!]
    metabase-enterprise.semantic-search.repair
    [populate-repair-table! find-lost-deletes find-lost-deletes-by-model create-repair-table!
     drop-repair-table! repair-table-name with-repair-table!]})

(deftest require-of-the-routes-namespace-loads-the-module
  (doseq [ns '[metabase.api-routes.core metabase-enterprise.semantic-search.init
               metabase-enterprise.semantic-search.index-metadata metabase-enterprise.semantic-search.pgvector-api
               metabase-enterprise.semantic-search.repair]]
    (is (find-ns ns))
    (is (contains? @@#'clojure.core/*loaded-libs* ns)))
  (doseq [[ns names] module-vars
          name names]
    (is (fn? @(ns-resolve ns name)) (str ns "/" name)))
  (is (map? @(ns-resolve 'metabase-enterprise.semantic-search.index-metadata 'schema-0)))
  (is (= "index_metadata" (:metadata-table-name @(ns-resolve 'metabase-enterprise.semantic-search.index-metadata
                                                             'default-index-metadata)))))
