(ns semantic-search.index-metadata-test
  (:require [clojure.java.jdbc :as jdbc]
            [clojure.test :refer [deftest is testing]]
            [semantic-search.test-util :refer [pgvector model fresh-index-metadata]]
            [metabase-enterprise.semantic-search.index-metadata :as index-metadata]))

(defn- table-exists? [table-name]
  (#'index-metadata/index-table-exists? pgvector {:table-name table-name}))

(deftest metadata-tables-are-created-once-and-dropped
  (let [im (fresh-index-metadata)
        tables (map im [:metadata-table-name :control-table-name :gate-table-name])]
    (is (not (#'index-metadata/control-and-metadata-tables-exist? pgvector im)))
    (index-metadata/create-tables-if-not-exists! pgvector im)
    (index-metadata/create-tables-if-not-exists! pgvector im)
    (is (#'index-metadata/control-and-metadata-tables-exist? pgvector im))
    (is (every? table-exists? tables))
    (is (= [{:version "2" :active_id nil}]
           (jdbc/query pgvector [(str "SELECT version, active_id FROM " (:control-table-name im))])))
    (index-metadata/drop-tables-if-exists! pgvector im)
    (is (not-any? table-exists? tables))))

(deftest index-records-are-recorded-activated-and-found
  (let [im (fresh-index-metadata)
        other-model {:provider "ollama" :model-name "nomic-embed-text" :vector-dimensions 768}]
    (is (nil? (index-metadata/get-active-index-state pgvector im)) "no tables yet")
    (index-metadata/create-tables-if-not-exists! pgvector im)
    (is (nil? (index-metadata/get-active-index-state pgvector im)) "no active index yet")
    (let [index (index-metadata/create-new-index-spec pgvector im model)
          id (index-metadata/record-new-index-table! pgvector im index)]
      (is (= {:embedding-model model
              :table-name (format (:index-table-qualifier im) "index_table_ollama_all_minilm_384")
              :version 1}
             index))
      (is (= {:index index :index-table-exists false :active false}
             (dissoc (index-metadata/find-compatible-index! pgvector im model) :metadata-row)))
      (index-metadata/activate-index! pgvector im id)
      (is (= {:index index :index-table-exists false :active true}
             (dissoc (index-metadata/find-compatible-index! pgvector im model) :metadata-row)))
      (is (= index (:index (index-metadata/get-active-index-state pgvector im))))
      (is (= id (:id (:metadata-row (index-metadata/get-active-index-state pgvector im)))))
      (is (nil? (index-metadata/find-compatible-index! pgvector im other-model)))
      (testing "a recorded name is not given again, nor recorded twice"
        (is (= (str (:table-name index) "_2")
               (:table-name (index-metadata/create-new-index-spec pgvector im model))))
        (is (thrown-with-msg? java.sql.SQLException #"duplicate key"
                              (index-metadata/record-new-index-table! pgvector im index)))))
    (is (= {:table-name "sem_foo" :version 1}
           (index-metadata/qualify-index {:table-name "foo" :version 1} {:index-table-qualifier "sem_%s"})))))
