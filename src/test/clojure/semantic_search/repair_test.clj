(ns semantic-search.repair-test
  (:require [clojure.test :refer [deftest is]]
            [semantic-search.test-util :refer [pgvector documents fresh-index-metadata]]
            [metabase-enterprise.semantic-search.index-metadata :as index-metadata]
            [metabase-enterprise.semantic-search.pgvector-api :as api]
            [metabase-enterprise.semantic-search.repair :as repair]))

(deftest repair-finds-the-lost-deletes
  (let [im (fresh-index-metadata)
        gate-table (:gate-table-name im)
        repair-table (atom nil)
        table-exists? #(#'index-metadata/index-table-exists? pgvector {:table-name @repair-table})]
    (index-metadata/create-tables-if-not-exists! pgvector im)
    (api/gate-updates! pgvector im documents)
    (is (= {"card" ["1" "2"]}
           (repair/with-repair-table! pgvector
             (fn [table]
               (reset! repair-table table)
               (is (re-matches #"repair_\d+_[0-9a-f]{8}" table))
               (api/gate-updates! pgvector im [(nth documents 2)] :repair-table table)
               (is (= [{:model "card" :model_id "1"} {:model "card" :model_id "2"}]
                      (repair/find-lost-deletes pgvector gate-table table)))
               (repair/find-lost-deletes-by-model pgvector gate-table table)))))
    (is (not (table-exists?)))
    (is (thrown? ArithmeticException
                 (repair/with-repair-table! pgvector (fn [table] (reset! repair-table table) (/ 1 0)))))
    (is (not (table-exists?)))))
