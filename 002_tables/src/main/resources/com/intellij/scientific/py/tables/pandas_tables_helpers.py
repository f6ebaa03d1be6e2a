# Helper code of the pandas tables (DataFrame and Series): every table command defines these
# functions, binds the table to initCommandResult and prints what one of them gives.
import json
import signal

import pandas as pd

_WITH_INDEX = True


def _as_frame(table):
    return table.to_frame() if isinstance(table, pd.Series) else table


def _slice(table, start, end):
    return table.iloc[start:end]


def get_type(table):
    return type(table).__name__


def get_shape(table):
    return str(table.shape)


def get_head(table):
    frame = _as_frame(table)
    index_names = ['' if name is None else str(name) for name in frame.index.names] if _WITH_INDEX else []
    columns = [[str(level) for level in column] if isinstance(column, tuple) else [str(column)] for column in frame.columns]
    return json.dumps({'index': index_names, 'columns': columns})


def get_column_types(table):
    return json.dumps([str(dtype) for dtype in _as_frame(table).dtypes])


def display_data_csv(table, start, end):
    frame = _as_frame(_slice(table, start, end)).copy()
    for position in range(frame.shape[1]):
        if frame.dtypes.iloc[position] == object:
            frame.iloc[:, position] = frame.iloc[:, position].map(lambda value: 'None' if value is None else value)
    return frame.to_csv(header=False, index=_WITH_INDEX, na_rep='NaN')


def display_data_html(table, start, end):
    return _as_frame(_slice(table, start, end)).to_html(notebook=False, sparsify=False, index=_WITH_INDEX)


def get_column_descriptions(table):
    return _as_frame(table).describe(include='all').to_json(default_handler=str, date_format='iso')


def get_value_occurrences_count(table):
    frame = _as_frame(table)
    return json.dumps({str(column): {str(value): int(count) for value, count in frame[column].value_counts(dropna=False).head(10).items()}
                       for column in frame.columns})


def _inspection_result(name, details):
    result = {'inspection': name, 'executionStatus': 'SUCCESS', 'inspectionIsTriggered': 'YES' if details else 'NO'}
    if details:
        result['inspectionResultDetails'] = details
    return json.dumps(result)


def _per_column(values):
    return {'type': 'PerColumn', 'value': [{'columnName': str(column), 'value': str(value)} for column, value in values]} if values else None


def get_inspection_none_count(table):
    counts = _as_frame(table).isna().sum()
    return _inspection_result('NONE_COUNT', _per_column([(column, int(count)) for column, count in counts.items() if count > 0]))


def get_inspection_duplicate_rows(table):
    count = int(_as_frame(table).duplicated().sum())
    return _inspection_result('DUPLICATE_ROWS', {'type': 'AllDataframe', 'value': str(count)} if count > 0 else None)


def get_inspection_outliers(table):
    """Counts the values of each numeric column that lie more than 1.5 interquartile ranges outside the quartiles."""
    numeric = _as_frame(table).select_dtypes(include='number')
    outliers = []
    for column in numeric.columns:
        values = numeric[column].dropna()
        q1, q3 = values.quantile(0.25), values.quantile(0.75)
        count = int(((values < q1 - 1.5 * (q3 - q1)) | (values > q3 + 1.5 * (q3 - q1))).sum())
        if count > 0:
            outliers.append((column, count))
    return _inspection_result('OUTLIERS', _per_column(outliers))


def get_inspection_constant_columns(table):
    frame = _as_frame(table)
    constant = [(column, frame[column].iloc[0]) for column in frame.columns if len(frame) > 1 and frame[column].nunique(dropna=False) == 1]
    return _inspection_result('CONSTANT_COLUMNS', _per_column(constant))


def run_with_timeout(compute, timeout):
    if timeout is None:
        return compute()

    def on_timeout(*_):
        raise TimeoutError('The command took longer than %s s' % timeout)

    previous = signal.signal(signal.SIGALRM, on_timeout)
    signal.setitimer(signal.ITIMER_REAL, timeout)
    try:
        return compute()
    finally:
        signal.setitimer(signal.ITIMER_REAL, 0)
        signal.signal(signal.SIGALRM, previous)
