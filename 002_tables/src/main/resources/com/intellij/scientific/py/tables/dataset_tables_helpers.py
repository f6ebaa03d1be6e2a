# Helper code of the Hugging Face Dataset tables, defined after the pandas helpers: a Dataset has
# no index, and its rows are read as a DataFrame.
_WITH_INDEX = False


def _as_frame(table):
    return table.to_pandas()


def _slice(table, start, end):
    return table.select(range(start, min(end, len(table))))
